/*
 * Expandable-list adapter backed by a list of groups, each holding its children in subList; the
 * group index and child index serve directly as ids. Count and lookup methods return zero or null
 * when the list is unset or an index is past the end, leaving row views and selectability to
 * subclasses.
 */
package com.fenvolor.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseExpandListAdapter<T extends BaseExpandListAdapter.BaseExpandableObject<?>> extends BaseExpandableListAdapter {
	protected ArrayList<T> dataList;
	/**
	 * Held weakly so the adapter does not keep the context alive; getContext returns null once it
	 * is collected or after clear.
	 */
	protected WeakReference<Context> mContext;
	
	public BaseExpandListAdapter(Context context) { mContext = new WeakReference<Context>(context); }
	
	
	/**
	 * Stores the caller's list itself, so clear later empties that same list.
	 */
	public void setDataList(ArrayList<T> dataList) { this.dataList = dataList; }
	public Context getContext() { return mContext == null ? null : mContext.get(); }
	
	public void clear() { 
		mContext = null;
		if (dataList != null)
			dataList.clear(); }
	
	@Override
	abstract public View getChildView(int groupPosition, int childPosition,	boolean isLastChild, View convertView, ViewGroup parent);
	@Override
	public int getChildrenCount(int groupPosition) { return (dataList != null && groupPosition < dataList.size()) ? dataList.get(groupPosition).subList.size() : 0; }
	@Override
	public int getGroupCount() { return (dataList == null) ? 0 : dataList.size(); }
	@Override
	public long getChildId(int groupPosition, int childPosition) { return childPosition; }
	@Override
	public long getGroupId(int groupPosition) { return groupPosition; }
	@SuppressWarnings("unchecked")
	@Override
	public T getGroup(int groupPosition) { return (dataList != null && groupPosition < dataList.size()) ? (T) dataList.get(groupPosition) : null; }
	@Override
	public Object getChild(int groupPosition, int childPosition) { return (dataList != null && childPosition < getChildrenCount(groupPosition)) ? getGroup(groupPosition).subList.get(childPosition) : null; }
	@Override
	public boolean hasStableIds() { return false; }
	@Override
	abstract public boolean isChildSelectable(int groupPosition, int childPosition);
	@Override
	abstract public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);
	
	
	
	public static class BaseExpandableObject<T> {
		public String name;
		public ArrayList<T> subList = new ArrayList<T>();
	}
}
