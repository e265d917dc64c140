/*
 * Holds the list bookkeeping shared by the app's list adapters; subclasses supply getView and fill
 * their rows from getItem. getCount and getItem read dataList on every call, so pointing the
 * adapter at another list changes what it reports, although the list view only redraws after
 * notifyDataSetChanged. destroy ends the adapter's life by dropping both the list and the context.
 */
package com.fenvolor.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * List adapter over an ArrayList of items. The context is held weakly. The list is kept by
 * reference; clear() only lets go of it, so a list the caller still holds keeps its items.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * Weak, so an adapter kept after its screen closes does not keep the activity alive;
     * getContext may then return null.
     */
    private WeakReference<Context> mContext;
    protected ArrayList<T> dataList;

    public BaseListAdapter(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    public Context getContext() {
        return (mContext != null) ? mContext.get() : null;
    }

    public void setDataList(ArrayList<T> dataList) {
        this.dataList = dataList;
    }

    /**
     * After this, getCount is 0 until setDataList is called again. The adapter can be reused.
     */
    public void clear() {
        dataList = null;
    }

    /**
     * After destroy, getContext returns null, so the adapter cannot be reused.
     */
    public void destroy() {
        clear();
        if (mContext != null) {
            mContext.clear();
            mContext = null;
        }
    }

    @Override
    public int getCount() {
        return (dataList != null) ? dataList.size() : 0;
    }

    /**
     * Null for a position outside the list, e.g. a header row's negative position.
     */
    @Override
    public T getItem(int position) {
        return (dataList != null && position >= 0 && position < dataList.size()) ?
                dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items are inserted or
        // removed before it.
        return position;
    }
}
