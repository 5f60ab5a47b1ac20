/*
 * Holds a row view together with the per-bind state RvBaseAdapter writes into it. Registered child
 * views share this one holder as their click listener, so onClick tells them apart by the View it
 * receives, for instance by its id.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of an RvBaseAdapter row. initView runs once after creation, bindData on every bind;
 * data holds the bound item already when bindData runs. Clicks of views registered with
 * addOnClickListener or addClickView come to onClick.
 */
public abstract class RvBaseHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** Item bound last. */
    protected T data;
    /** Context of the row view (the activity). */
    protected Context viewContext;
    /**
     * Package-private, so only the adapter sets it, on each bind. It stays stale until the next
     * bind if rows move without a rebind.
     */
    int itemIndex;

    public RvBaseHolder(View itemView) {
        super(itemView);
        viewContext = itemView.getContext();
    }

    /** Looks up the row's views. */
    public void initView() {
    }

    public abstract void bindData(T data, RvBaseAdapter adapter, int position);

    /** Selection look of the row; holders that have one override it. */
    public void setSelectState(boolean selected) {
    }

    public <V extends View> V findView(int id) {
        return itemView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    /** Sends clicks of the child view with this id to onClick. */
    public void addOnClickListener(int viewId) {
        // The id must exist in the row, as findViewById returns null otherwise and the call fails.
        itemView.findViewById(viewId).setOnClickListener(this);
    }

    /** Sends clicks of this view to onClick. */
    public void addClickView(View view) {
        view.setOnClickListener(this);
    }

    /** Position the row was last bound at. */
    public int getItemIndex() {
        return itemIndex;
    }
}
