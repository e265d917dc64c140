/*
 * Abstract pager adapter that builds each page from an item of a list owned by the caller, through
 * the subclass's getView. A page view stays cached under its position until destroyItem unbinds
 * its drawables and drops it, and any view still cached for a position is passed to getView as
 * convertView. destroy and destroyAdapter release the list, the views and the context when the
 * adapter is torn down. After either of them instantiateItem adds nothing and returns null.
 */
package com.fenvolor.base;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.fenvolor.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BasePagerListAdapter<T> extends PagerAdapter {
    private WeakReference<Context> mContext;
    private SparseArray<View> mConvertViews;
    private ArrayList<T> mDataList;

    public BasePagerListAdapter(Context context) {
        mContext = new WeakReference<Context>(context);
        mConvertViews = new SparseArray<View>();
    }

    public void setDataList(ArrayList<T> infoList) {
        // Keeps the caller's list itself, so clear later empties that same list.
        mDataList = infoList;
    }

    protected Context getContext() {
        return (mContext != null) ? mContext.get() : null;
    }

    public void clear() {
        if (mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }
    }

    public void destroy() {
        clear();
        mDataList = null;

        if (mContext != null) {
            mContext.clear();
            mContext = null;
        }

        if (mConvertViews != null) {
            mConvertViews.clear();
            mConvertViews = null;
        }
    }

    @Override
    public int getCount() {
        return (mDataList != null) ? mDataList.size() : 0;
    }

    public ArrayList<T> getDataList() {
        return mDataList;
    }

    public T getItem(int position) {
        // Gives null when no list is set or the position is past the end.
        return (mDataList != null && position < mDataList.size()) ?
                mDataList.get(position) : null;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View convertView = null;
        if (mConvertViews != null) {
            // getView may reuse convertView or return a new view; whatever it returns is cached
            // and added to the pager.
            convertView = mConvertViews.get(position, null);
            convertView = getView(convertView, position, container);
            mConvertViews.put(position, convertView);
            ((ViewPager) container).addView(convertView);
        }
        return convertView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Drawables are unbound before the view is detached and its cache entry removed.
        Utility.unbindDrawables((View)object);
        ((ViewPager)container).removeView((View)object);
        if (mConvertViews != null) {
            mConvertViews.remove(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }
    //////////////////////////////////////////////////////////////////////////////////
    //Public Methods
    /////////////////////////////////////////////////////////////////////////////////
    public boolean destroyAdapter() {
    	// Unlike destroy, this assumes both collections exist. Calling it after destroy or clear,
    	// or before setDataList, throws inside the try and returns false, possibly after the view
    	// cache has already been dropped.
    	boolean result = false;
    	try {
    		mConvertViews.clear();
            mConvertViews = null;
            
            mDataList.clear();
            mDataList = null;
            
            result = true;
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    		result = false;
    	}
    	
    	return result;
    }
    
    public abstract View getView(View convertView, int position, View viewContainer);
}
