/*
 * Builds each page on demand. instantiateItem asks the subclass's createHolder for a holder, runs
 * initView and then bindData with the item at that position, and adds the holder's view to the
 * container. That view is also the key object the pager tracks. destroyItem removes the view
 * again, and setData together with POSITION_NONE makes every page be rebuilt.
 */
package com.syrifen.liblibrary.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list, one view page per item, built by a BasePagerHolder.
 */
public abstract class VpBasePagerAdapter<T> extends PagerAdapter {

    private List<T> data = new ArrayList<>();

    public void setData(List<T> list) {
        // A null list shows no pages. A given list is kept, not copied, so later changes to it
        // show only after another setData or notifyDataSetChanged.
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    protected View inflate(int layoutId, ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
    }

    protected abstract BasePagerHolder<T> createHolder(ViewGroup container, int position);

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new holder is made for every page built, so initView runs again each time a page comes
        // back after being destroyed.
        BasePagerHolder<T> holder = createHolder(container, position);
        holder.initView();
        holder.bindData(getItem(position), position);
        container.addView(holder.itemView);
        // The view itself is the key object, which isViewFromObject compares by identity.
        return holder.itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt after setData. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** Builds one page: initView once, then bindData. */
    public static abstract class BasePagerHolder<T> {

        protected final View itemView;
        /** Context of the page view (the activity). */
        protected Context context;

        public BasePagerHolder(View itemView) {
            this.itemView = itemView;
            this.context = itemView.getContext();
        }

        /**
         * Empty by default; override it to look up views before bindData runs.
         */
        protected void initView() {
        }

        public abstract void bindData(T data, int position);

        public View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }
}
