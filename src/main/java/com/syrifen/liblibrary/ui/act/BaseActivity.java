/*
 * Drives screen set-up from class annotations. onCreate sets the content view, with or without a
 * built title bar. It then creates the screen's init helper, the loading view and the permission
 * helper, and calls the init hooks. initData runs either at once or after the permission request
 * answers. The title bar's back and right views go to leftClick and rightClick, and permission
 * results are passed to the PermissionHelper first.
 */
package com.syrifen.liblibrary.ui.act;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitebex.media.R;
import com.syrifen.liblibrary.anotate.BindAction;
import com.syrifen.liblibrary.anotate.BindActivityInit;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.anotate.BindLoading;
import com.syrifen.liblibrary.anotate.BindPermissionManifest;
import com.syrifen.liblibrary.ui.loading.LibLoadingDialogView;
import com.syrifen.liblibrary.ui.loading.LoadingDialogView;
import com.syrifen.liblibrary.ui.permission.PermissionCallback;
import com.syrifen.liblibrary.ui.permission.PermissionHelper;
import com.syrifen.liblibrary.utils.Utils;

/**
 * Base of the app's screens, configured by the class annotations (inherited from superclasses).
 * onCreate sets the @BindLayout layout (under a title bar for @BindAction(actionNead = true)),
 * runs the @BindActivityInit helper, attaches the loading view, asks the
 * @BindPermissionManifest permissions and then calls beforInit, initView, initClick and
 * initData in this order. When permissions have to be asked, initData waits for the user's
 * answer (whatever it is), so that it may read storage.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private LoadingDialogView loading;
    private PermissionHelper permissionHelper;
    private boolean hasActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> cls = getClass();
        BindLayout layout = cls.getAnnotation(BindLayout.class);
        BindAction action = cls.getAnnotation(BindAction.class);
        // Without @BindLayout no content view is set here, and the hooks run on an empty window.
        if (layout != null) {
            if (action != null && action.actionNead()) {
                setContentViewWithActionBar(layout.value(), action);
            } else {
                setContentView(layout.value());
            }
        }

        BindActivityInit activityInit = cls.getAnnotation(BindActivityInit.class);
        if (activityInit != null) {
            // Runs after the content view is set, so the helper can already find the screen's
            // views.
            Utils.newInstance(activityInit.value()).initActivity(this);
        }

        BindLoading bindLoading = cls.getAnnotation(BindLoading.class);
        // Without @BindLoading, LibLoadingDialogView is used; savedInstanceState is passed on so
        // the loading view can restore itself.
        loading = bindLoading != null ? Utils.newInstance(bindLoading.value()) : new LibLoadingDialogView();
        loading.attachToContext(savedInstanceState, this);

        // Created before the hooks, so they can already use getPermision.
        permissionHelper = new PermissionHelper(this);
        BindPermissionManifest manifest = cls.getAnnotation(BindPermissionManifest.class);

        // beforInit, initView and initClick always run inside onCreate; only initData can be
        // deferred.
        beforInit();
        initView();
        initClick();
        if (manifest == null) {
            initData();
        } else {
            permissionHelper.request(manifest.value(), new PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    // granted is ignored, so initData runs whether or not the permissions were
                    // given.
                    initData();
                }
            });
        }
    }

    private void setContentViewWithActionBar(int layoutId, BindAction action) {
        // A vertical LinearLayout puts the bar on top and the screen's layout below it.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(this);
        View bar = inflater.inflate(R.layout.lib_action_bar, root, false);
        root.addView(bar);
        // The root is passed for layout params, but attach is false because addView attaches the
        // view on the next line.
        View content = inflater.inflate(layoutId, root, false);
        // Height 0 with weight 1 gives the content all the height left under the bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // getActionHeight reports a height only once this flag is set.
        hasActionBar = true;

        // Every annotation value of 0 means not set, and the bar's layout keeps its own value.
        if (action.actionBackground() != 0) {
            bar.setBackgroundColor(ContextCompat.getColor(this, action.actionBackground()));
        }
        ImageView back = bar.findViewById(R.id.batch_action_back);
        if (action.actionBackImage() != 0) {
            back.setImageResource(action.actionBackImage());
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClick();
            }
        });
        TextView title = bar.findViewById(R.id.batch_action_title);
        if (action.actionTitle() != 0) {
            title.setText(action.actionTitle());
        }
        if (action.actionTitleColor() != 0) {
            title.setTextColor(ContextCompat.getColor(this, action.actionTitleColor()));
        }
        // The right text stays hidden unless a text is given, and only then does it get a click
        // listener.
        if (action.actionRightTxt() != 0) {
            TextView right = bar.findViewById(R.id.batch_action_right);
            right.setVisibility(View.VISIBLE);
            right.setText(action.actionRightTxt());
            if (action.actionRightTxtColor() != 0) {
                right.setTextColor(ContextCompat.getColor(this, action.actionRightTxtColor()));
            }
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightClick();
                }
            });
        }
    }

    /** Runs first of the init hooks, before any view is looked up. */
    protected void beforInit() {
    }

    protected void initView() {
    }

    protected void initClick() {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    /** Back icon of the title bar; closes the screen. */
    protected void leftClick() {
        // Default back behaviour; override to intercept it.
        finish();
    }

    /** Right-hand text of the title bar. */
    protected void rightClick() {
    }

    /** Sends the view's clicks to onClick. */
    protected void setOnClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void setOnClickListener(int viewId) {
        // The view must exist in the current layout, or findViewById returns null and this throws.
        findViewById(viewId).setOnClickListener(this);
    }

    public LoadingDialogView getLoading() {
        return loading;
    }

    public PermissionHelper getPermision() {
        return permissionHelper;
    }

    /** Height in pixels of the @BindAction title bar; 0 without one. */
    protected int getActionHeight() {
        // The height comes from the lib_action_height dimension, not from measuring the bar.
        return hasActionBar ? getResources().getDimensionPixelSize(R.dimen.lib_action_height) : 0;
    }

    /** Text of the title view (id batch_action_title) of this screen, if it has one. */
    protected void setActionTitle(String title) {
        // The id is looked up whether or not this class built the bar, so a layout with its own
        // view of that id works as well.
        View view = findViewById(R.id.batch_action_title);
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper returns true for the requests it made; any other request goes to super, so
        // fragments still get their own results.
        if (!permissionHelper.onRequestPermissionsResult(requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
