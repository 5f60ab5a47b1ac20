/*
 * Called by RvBaseAdapter.onItemClick with the row's item, its last bound position and the clicked
 * view.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.view.View;

/**
 * Click on an item of an RvBaseAdapter.
 */
public interface OnItemClickListener<T> {
    void itemClick(T data, int position, View view, RvBaseAdapter adapter);
}
