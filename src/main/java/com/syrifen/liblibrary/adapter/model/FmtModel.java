/*
 * Pairs one fragment with the title FmtBaseAdapter shows for it; both fields are fixed at
 * construction.
 */
package com.syrifen.liblibrary.adapter.model;

import android.support.v4.app.Fragment;

/**
 * A page of FmtBaseAdapter: the fragment and its title.
 */
public class FmtModel {

    private final Fragment fragment;
    private final String title;

    public FmtModel(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
