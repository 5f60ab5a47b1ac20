/*
 * Registered through BaseFragment.setFragmentIniCallback and called at the end of every
 * onCreateView.
 */
package com.syrifen.liblibrary.ui.fmt;

/**
 * Told when a BaseFragment has built its view and run its init hooks.
 */
public interface FragmentIniCallback {
    void onFragmentInitialized();
}
