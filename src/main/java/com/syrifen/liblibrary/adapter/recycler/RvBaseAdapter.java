/*
 * Holds the shown list and drives RecyclerView. onCreateViewHolder gets a holder from
 * createHolder, runs initView once and sets one click listener on the row view. onBindViewHolder
 * stores the item and position on the holder before calling its bindData. The click listener reads
 * the holder's stored item at click time, so it follows rebinding. List edits go through setData,
 * removeItem and updateItem, which send the matching notify calls.
 */
package com.syrifen.liblibrary.adapter.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list. Subclasses create the holders; a click on a row goes to
 * onItemClick, which tells the OnItemClickListener.
 */
public abstract class RvBaseAdapter<T> extends RecyclerView.Adapter<RvBaseHolder<T>> {

    protected Context context;
    private final OnItemClickListener<T> listener;
    /**
     * The list the adapter shows. setData keeps the caller's list, so outside changes appear only
     * after a notify.
     */
    private List<T> data = new ArrayList<>();

    /** The listener may be null. */
    public RvBaseAdapter(Context context, OnItemClickListener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    protected abstract RvBaseHolder<T> createHolder(ViewGroup parent, int viewType);

    /** Inflates a row layout into the parent's layout params, not attached. */
    protected View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /** View type of the row; 0 unless overridden. */
    protected int getItemType(int position) {
        return 0;
    }

    /** A row was clicked; tells the listener with the row's position. */
    protected void onItemClick(T data, RvBaseHolder<T> holder, View itemView, RvBaseAdapter<T> adapter) {
        if (listener != null) {
            listener.itemClick(data, holder.getItemIndex(), itemView, adapter);
        }
    }

    @NonNull
    @Override
    public RvBaseHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RvBaseHolder<T> holder = createHolder(parent, viewType);
        holder.initView();
        // One listener per created holder. It reads holder.data when clicked rather than the item
        // present at creation, so a recycled row reports its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder.data, holder, v, RvBaseAdapter.this);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RvBaseHolder<T> holder, int position) {
        T item = data.get(position);
        holder.data = item;
        // itemIndex is set before bindData, so getItemIndex inside bindData already gives this
        // position.
        holder.itemIndex = position;
        holder.bindData(item, this, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Rebinds every row. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Shows this list (kept, not copied); null shows nothing. */
    public void setData(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
        refresh();
    }

    /** The list shown. */
    public List<T> getData() {
        return data;
    }

    public void removeItem(T item) {
        // indexOf finds only the first equal item, so with duplicates the first one goes; nothing
        // happens when the item is absent.
        int index = data.indexOf(item);
        if (index >= 0) {
            data.remove(index);
            notifyItemRemoved(index);
            // Rows after the removed one shift up, so they are rebound to refresh their stored
            // itemIndex. For example, removing index 2 of 6 rebinds the 3 rows now at 2..4.
            notifyItemRangeChanged(index, data.size() - index);
        }
    }

    /** Rebinds the row of this item. */
    public void updateItem(T item) {
        int index = data.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }
}
