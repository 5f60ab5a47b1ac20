/*
 * Gives subclass fragments one set-up path. onCreateView inflates the @BindLayout layout, installs
 * a root touch hook, runs the four init hooks in a fixed order, then notifies the optional
 * FragmentIniCallback. rootView is shared by findViewById and the click helpers, so they work only
 * after onCreateView. onHiddenChanged reads the same field so that showAfterCreateAgain runs only
 * for a view that was already built.
 */
package com.syrifen.liblibrary.ui.fmt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syrifen.liblibrary.anotate.BindLayout;

/**
 * Base of the app's fragments. onCreateView inflates the @BindLayout layout and calls
 * initBeforView, initView, initClick and initData in this order, then tells the
 * FragmentIniCallback. Shown again after being hidden, it calls showAfterCreateAgain.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /** The host activity, set in onAttach. */
    protected FragmentActivity mContext;
    /**
     * Null until the first onCreateView; replaced each time the view is rebuilt.
     */
    private View rootView;
    private FragmentIniCallback fragmentIniCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        BindLayout layout = getClass().getAnnotation(BindLayout.class);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layout.value(), container, false);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touches that no child handled reach the root. Returning true there keeps
                // them from passing to views underneath.
                return BaseFragment.this.onTouch();
            }
        });
        // Order matters: initView can use what initBeforView prepared, and initClick and initData
        // run against views already found.
        initBeforView();
        initView();
        initClick();
        initData();
        // Runs on every onCreateView, so a view rebuilt after being destroyed notifies the
        // callback again.
        if (fragmentIniCallback != null) {
            fragmentIniCallback.onFragmentInitialized();
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden changes come from show and hide transactions. The null check skips a fragment
        // whose view was never created.
        if (!hidden && rootView != null) {
            showAfterCreateAgain();
        }
    }

    protected void initBeforView() {
    }

    protected void initView() {
    }

    protected void initClick() {
    }

    protected void initData() {
    }

    /** True lets the root view take every touch, so nothing behind the fragment gets it. */
    protected boolean onTouch() {
        return false;
    }

    /** Called when the fragment, created before, is shown again. */
    protected void showAfterCreateAgain() {
    }

    /** Asked before the host leaves on back; false keeps the screen. */
    public boolean canOnBackPressed() {
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    /** Sends the view's clicks to onClick. */
    protected void setOnClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void setOnClickListener(int viewId) {
        findViewById(viewId).setOnClickListener(this);
    }

    /** A view of this fragment's layout. */
    public <T extends View> T findViewById(int id) {
        // rootView is null before onCreateView, so this method and setOnClickListener(int) must
        // wait until initView or later.
        return rootView.findViewById(id);
    }

    /** Told once the view is built; may be set before the fragment is added. */
    public void setFragmentIniCallback(FragmentIniCallback callback) {
        this.fragmentIniCallback = callback;
    }
}
