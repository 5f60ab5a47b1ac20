/*
 * Serves fragments and titles from the given FmtModel list by position. The list is kept as
 * passed, and the pager's page count is its size.
 */
package com.syrifen.liblibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syrifen.liblibrary.adapter.model.FmtModel;

import java.util.List;

/**
 * Pager adapter over fixed fragment pages; the page titles are the FmtModel titles.
 */
public class FmtBaseAdapter extends FragmentPagerAdapter {

    private final List<FmtModel> pages;

    public FmtBaseAdapter(FragmentManager fm, List<FmtModel> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for an item only when it holds no fragment for that position
        // yet, so the model's fragment instance is the one shown.
        return pages.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
