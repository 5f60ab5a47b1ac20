// Stand-in for the ImmersionBar library (com.gyf.barlibrary, 2.x), which can't be had. A small
// working replacement with only the members the app calls: it sets the status and navigation bar
// colours, dark icons, fitting and the soft input mode through the Window API.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Settings are gathered by the chain and applied to the activity's window by init().
 */
public class ImmersionBar {

    private Activity activity;
    private int statusBarColor;
    private boolean statusBarDarkFont;
    private Integer navigationBarColor;
    private boolean navigationBarDarkIcon;
    private boolean fitsSystemWindows;
    private Integer keyboardMode;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        reset();
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * Back to the defaults: a transparent status bar with light icons, the navigation bar and the
     * soft input mode left as they are, no fitting.
     */
    public ImmersionBar reset() {
        statusBarColor = Color.TRANSPARENT;
        statusBarDarkFont = false;
        navigationBarColor = null;
        navigationBarDarkIcon = false;
        fitsSystemWindows = false;
        keyboardMode = null;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        statusBarDarkFont = darkFont;
        return this;
    }

    /**
     * Pads the content below the status bar, which the layout otherwise runs under.
     */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar navigationBarDarkIcon(boolean darkIcon) {
        navigationBarDarkIcon = darkIcon;
        return this;
    }

    public ImmersionBar navigationBarColor(int colorRes) {
        navigationBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    /**
     * keyboardMode: a WindowManager.LayoutParams.SOFT_INPUT_* value, applied by init(). The
     * library's layout-resize handling for an enabled keyboard has no stand-in here.
     */
    public ImmersionBar keyboardEnable(boolean enable, int keyboardMode) {
        this.keyboardMode = keyboardMode;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        // The layout runs under the status bar; fitsSystemWindows pads it back.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (statusBarDarkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (navigationBarDarkIcon) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        if (navigationBarColor != null) {
            window.setNavigationBarColor(navigationBarColor);
        }
        if (keyboardMode != null) {
            window.setSoftInputMode(keyboardMode);
        }
        if (fitsSystemWindows) {
            View content = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
            content.setFitsSystemWindows(true);
            content.requestApplyInsets();
        }
    }

    /**
     * Lets go of the activity.
     */
    public void destroy() {
        activity = null;
    }
}
