/*
 * Turns Android's Dialog callbacks into hooks for subclasses. The theme is fixed to lib_dialog in
 * the constructor, and the layout comes from the subclass's @BindLayout annotation. isCreate tells
 * whether the views exist yet. The window helpers change the window's layout attributes directly;
 * a Dialog has its window from construction on, so they can be called before the first show. The
 * click helpers route any view to the shared onClick.
 */
package com.syrifen.liblibrary.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mitebex.media.R;
import com.syrifen.liblibrary.anotate.BindLayout;

/**
 * Base of the app's dialogs. onCreate sets the @BindLayout layout and calls init; every show then
 * calls initDialogData, and every dismiss first calls hindSoft.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    /** True once onCreate has built the views. */
    protected boolean isCreate;

    public BaseDialog(Context context) {
        super(context, R.style.lib_dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass must carry @BindLayout. The content view is set before init so that init
        // can already find its views.
        setContentView(getClass().getAnnotation(BindLayout.class).value());
        init();
        // Set only after init returns, so isCreate is still false while init runs.
        isCreate = true;
    }

    /** Looks up the views; runs once, when the dialog is first shown. */
    protected abstract void init();

    @Override
    protected void onStart() {
        super.onStart();
        // On the first show this runs after onCreate, so the views that init looked up already
        // exist when initDialogData fills them.
        initDialogData();
    }

    /** Fills the views; runs on every show. */
    protected void initDialogData() {
    }

    /** Hides the soft keyboard; runs before every dismiss. */
    protected void hindSoft() {
    }

    @Override
    public void dismiss() {
        // Runs before super.dismiss so the keyboard is hidden while the window and its views are
        // still attached.
        hindSoft();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
    }

    /** Sends the view's clicks to onClick. */
    protected void setOnClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void setOnClickListener(int viewId) {
        // Only works once onCreate has set the content view, e.g. inside init; before that,
        // findViewById finds no view.
        findViewById(viewId).setOnClickListener(this);
    }

    /** Centres the window, as wide as this share of the screen width. */
    protected void setCenter(float widthRatio) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: widthRatio 0.8 on a 1080 px wide screen gives (int) 864.0 = 864 px; the height
        // follows the content.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /** Puts the window at the bottom, screen wide. */
    protected void setBottom() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /** Slides the window in from the bottom and out again. */
    protected void setBottomIn() {
        getWindow().setWindowAnimations(R.style.lib_dialog_bottom_anim);
    }

    /** Whether back and a touch outside close the dialog. */
    public void cancelable(boolean cancelable) {
        // One switch drives both flags, so the back key and a touch outside always behave alike.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
