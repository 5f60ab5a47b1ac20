/*
 * Base class for view models. bind returns the instance that belongs to an activity, so the
 * activity and its fragments share one object per class.
 */
package com.syrifen.liblibrary.mvvm;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's view models. bind gives the activity's instance, so an activity and its
 * fragments share one.
 */
public class BaseViewModel extends ViewModel {

    public static <T extends ViewModel> T bind(FragmentActivity activity, Class<T> cls) {
        // The provider uses the activity's ViewModelStore: the same instance comes back for this
        // class until the activity finishes. NewInstanceFactory needs a public no-argument
        // constructor.
        return new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(cls);
    }
}
