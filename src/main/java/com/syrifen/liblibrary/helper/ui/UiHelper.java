/*
 * Builds a single navigation step from fluent calls. A fresh instance from with() collects extras
 * into a Bundle, an optional request code and a finish flag. startActivity or setResult then uses
 * them once. Before any start, the process-wide interceptor may inspect the step and cancel it.
 * Starting from a fragment routes the result back to that fragment.
 */
package com.syrifen.liblibrary.helper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Builds a navigation step: extras, an optional request code, optionally finishing the current
 * activity, then startActivity or setResult. Started from a fragment with a request code, the
 * result comes to that fragment's onActivityResult.
 */
public class UiHelper {

    /**
     * Static and shared by every UiHelper; null means that every start goes ahead.
     */
    private static UiInterface startInterceptor;

    private final Activity activity;
    private final Fragment fragment;
    private final Bundle extras = new Bundle();
    /**
     * -1 means a plain start; any code of 0 or more starts for a result.
     */
    private int requestCode = -1;
    private boolean finish;

    private UiHelper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static UiHelper with(Activity activity) {
        return new UiHelper(activity, null);
    }

    public static UiHelper with(Fragment fragment) {
        // The fragment must be attached, because its activity becomes the source of the Intent and
        // the target of finish.
        return new UiHelper(fragment.getActivity(), fragment);
    }

    /** Sets the check run before every start; see UiInterface. */
    public static void setStartInterceptor(UiInterface interceptor) {
        startInterceptor = interceptor;
    }

    public UiHelper putExtra(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public UiHelper putExtra(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public UiHelper putExtra(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public UiHelper putExtra(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    /** Adds all of these extras; null adds nothing. */
    public UiHelper putExtras(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
        return this;
    }

    /** Starts for a result with this code. */
    public UiHelper setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Finishes the current activity after the start or the result. */
    public UiHelper andFinish() {
        finish = true;
        return this;
    }

    public void startActivity(Class<? extends Activity> target) {
        startActivity(target, null);
    }

    /**
     * Starts the target unless the start interceptor refuses.
     *
     * @param tag passed to the interceptor
     */
    public void startActivity(Class<? extends Activity> target, String tag) {
        // The interceptor gets the same Bundle that goes into the intent, so extras it changes are
        // the ones sent. A refused start also skips finish.
        if (startInterceptor != null && !startInterceptor.beforeStartActivity(target, activity, tag, extras)) {
            return;
        }
        Intent intent = new Intent(activity, target);
        intent.putExtras(extras);
        // Going through the fragment makes onActivityResult arrive at the fragment, not at its
        // activity.
        if (fragment != null) {
            if (requestCode >= 0) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivity(intent);
            }
        } else if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        // finish runs after the start has been requested, so the new screen opens before this one
        // closes.
        if (finish) {
            activity.finish();
        }
    }

    /** Sets RESULT_OK with the extras on the current activity. */
    public void setResult() {
        // The result is always RESULT_OK; the request code is not used here.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
        if (finish) {
            activity.finish();
        }
    }
}
