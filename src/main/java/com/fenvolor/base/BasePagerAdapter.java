/*
 * Pager adapter over a fixed set of page views supplied by the caller and kept in a SparseArray
 * keyed by position. getCount is the number of stored views, and instantiateItem adds the stored
 * view itself to the ViewPager, so each page's key object is its own view.
 */
package com.fenvolor.base;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

public class BasePagerAdapter extends PagerAdapter {
    private SparseArray<View> mDataList = new SparseArray<View>();

    public BasePagerAdapter(Context context) {
    }

    public void addPage(View v, int position) {
    	// append is fastest when positions are added in increasing order; adding at an existing
    	// position replaces that view.
    	mDataList.append(position, v);
    }
    
    public void removePage(int position) {
    	if(position < getCount())
    		mDataList.remove(position);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }
    
    public SparseArray<View> getViews() {
    	return mDataList;
    }
    
    public View getPage(int position) {
    	// Positions are assumed to run from 0 to count-1, so any position at or past the count is
    	// treated as absent.
    	return (position < mDataList.size()) ? mDataList.get(position) : null;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
    
    @Override
    public Object instantiateItem(View container, int position) {
        View convertView = mDataList.get(position);
        if (convertView != null) {
            ((ViewPager) container).addView(convertView);
        }
        return convertView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged.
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
    
    public void clear() {
    	mDataList.clear();
    }
    

}
