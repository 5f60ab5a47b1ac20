/*
 * Manages which single fragment is shown in a container view. It keeps the fragments it created,
 * keyed by class, together with the one shown now. Each show builds one transaction that hides the
 * previous fragment and adds or shows the next one, or that replaces the container's content in
 * replace mode. clear removes everything this helper added and resets that state.
 */
package com.syrifen.liblibrary.helper;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows one fragment at a time in a container. By default each fragment class is created once
 * and later hidden and shown again (it then gets its new arguments before showAfterCreateAgain
 * runs); in replace mode every show creates a new instance that replaces the container's content.
 */
public class FragmentHelper {

    private final FragmentManager fragmentManager;
    private final int containerViewId;
    /**
     * Insertion order is kept; in replace mode the map holds only the last fragment.
     */
    private final Map<Class<? extends BaseFragment>, BaseFragment> fragments = new LinkedHashMap<>();
    private boolean replace;
    private BaseFragment current;

    public FragmentHelper(FragmentManager fragmentManager, int containerViewId) {
        this.fragmentManager = fragmentManager;
        this.containerViewId = containerViewId;
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public void switchFragment(Class<? extends BaseFragment> cls) {
        showFragment(cls, null);
    }

    public void showFragment(Class<? extends BaseFragment> cls, Bundle args) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace mode ignores the cache, so every show builds a fresh instance.
        BaseFragment fragment = replace ? null : fragments.get(cls);
        if (fragment == null) {
            fragment = Utils.newInstance(cls);
            fragment.setArguments(args);
            if (replace) {
                // The container's previous fragments are removed by replace, so their map entries
                // are dropped to keep the map matching what is added.
                fragments.clear();
                transaction.replace(containerViewId, fragment);
            } else {
                if (current != null) {
                    transaction.hide(current);
                }
                transaction.add(containerViewId, fragment);
            }
            fragments.put(cls, fragment);
        } else if (fragment != current) {
            fragment.setArguments(args);
            if (current != null) {
                transaction.hide(current);
            }
            transaction.show(fragment);
        }
        current = fragment;
        // Allowing state loss lets a switch made after onSaveInstanceState go through without an
        // exception; such a change may then be missing after the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /** The fragment shown last, or null. */
    public BaseFragment getCurrentFragment() {
        return current;
    }

    /** Removes every fragment this helper added. */
    public void clear() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (BaseFragment fragment : fragments.values()) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        // The map is emptied only after the remove transaction has been queued, so the loop above
        // still sees every fragment.
        fragments.clear();
        current = null;
    }
}
