/*
 * Reports a click on a tab of CleanTab, with the tab and its index in the list given to setTabs.
 */
package com.syrifen.liblibrary.tab;

/**
 * Click on a tab of a CleanTab.
 */
public interface CleanTabCallback {
    void onTabClick(CleanBaseTable tab, int position);
}
