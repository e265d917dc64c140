/*
 * Fills the grid inside one district row with that district's names, highlighting those found in
 * the shared selection list. setDataList must come before setDistrictPosition, because the names
 * list is looked up from the data set by index. Until a district is chosen the grid is empty. A
 * tap toggles the cell's colours and reports the item to OnDistrictItemClick; the selection list
 * itself is not changed here.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.FoodCriteria;
import com.pellavik.apis.DataObjectManager.FoodCriterias;
import com.pellavik.apis.DataObjectManager.FoodDistrict;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FoodSearchCriteriasDistrictAdapter extends BaseAdapter {
	protected WeakReference<Context> mContext;
    private FoodCriterias mFoodCriterias;
    private ArrayList<FoodDistrict> mCurrentCriterias;
    private ArrayList<FoodCriteria> mSelectedCriterias;
    /**
     * -1 means no district is chosen yet; getCount stays 0 until setDistrictPosition runs.
     */
    private int districtPosition = -1;
    
    public FoodSearchCriteriasDistrictAdapter (Context context) {
    	mContext = new WeakReference<Context>(context);
    }
    
    public interface OnDistrictItemClick {
    	void onItemClick(FoodCriteria foodCriteria, View v);
    }
    
    private OnDistrictItemClick listener;
    
    public void setOnDistrictItemClickListener(OnDistrictItemClick listener) {
    	this.listener = listener;
    }

	public void setDataList(FoodCriterias dataList) {
		mFoodCriterias = dataList;
	}
	
	public void setSelectedCriterias (ArrayList<FoodCriteria> criterias) {
		mSelectedCriterias = criterias;
	}
	
	/**
	 * This throws if the data set is null or the position is outside districts. The parent adapter
	 * calls it with the row position on each bind.
	 */
	public void setDistrictPosition (int position) {
		districtPosition = position;
		mCurrentCriterias = mFoodCriterias.districts.get(districtPosition).names;
	}
	
	public FoodCriterias getDataList() {
		return mFoodCriterias;
	}
	
	public Context getContext() {
		return (mContext == null) ? null : mContext.get();
	}
	
	/**
	 * mCurrentCriterias is left pointing at the current district's names.
	 */
	public void clear() {
		mFoodCriterias = null;
	}
	
	public void destroy() {
		clear();
		if (mContext != null) {
			mContext.clear();
			mContext = null;
		}
	}
	
	@Override
	public int getCount() {
		int count = 0;
		// The position check keeps the grid empty until a district has been chosen.
		if (mCurrentCriterias != null && districtPosition >= 0) {
			count = mCurrentCriterias.size();
		}
		return count;
	}

	@Override
	public FoodCriteria getItem(int position) {
		FoodCriteria item = null;
		// An index past the end returns null rather than throwing.
		if (mCurrentCriterias != null && position < mCurrentCriterias.size()) {
			item = mCurrentCriterias.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		if (getItem(position) != null) {
			// hashCode-based ids, so they are not stable; see hasStableIds.
			id = getItem(position).hashCode();
		}
		return id;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DistrictViewHolder holder = null;
		if (convertView != null) {
			holder = (DistrictViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(getContext(), R.layout.list_item_food_criteria, null);
			holder = new DistrictViewHolder();
			holder.criteriaTextView = (TextView) convertView.findViewById(R.id.text_food_criteria_chooser);
			// The holder comes from the text view's tag, which is reset on each bind, so the tap
			// acts on the item currently shown.
			holder.criteriaTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    DistrictViewHolder holder = (DistrictViewHolder) v.getTag();
					holder.isSelected = !holder.isSelected;
					if (holder.isSelected) {
						holder.criteriaTextView.setBackgroundColor(v.getResources().getColor(R.color.food_criteria_selected));
						holder.criteriaTextView.setTextColor(v.getResources().getColor(R.color.text_food_search_item_selected));
					} else {
						holder.criteriaTextView.setBackgroundColor(v.getResources().getColor(R.color.bg_white));
						holder.criteriaTextView.setTextColor(v.getResources().getColor(R.color.text_food_search_item_unselected));
					}
					if (listener != null) {
						listener.onItemClick(holder.item, v);
					}
                }
			});
			convertView.setTag(holder);
		}
		FoodCriteria item = getItem(position);
		Resources resources = getContext().getResources();
        holder.item = item;
        // Recomputed from the shared list on every bind. For example, an item contained in
        // mSelectedCriterias gives true and the selected colours; a null item gives false.
        holder.isSelected = item != null && mSelectedCriterias != null && mSelectedCriterias.contains(item);
        holder.criteriaTextView.setTag(holder);
		if (item != null) {
			holder.criteriaTextView.setText(item.name);
			if (mSelectedCriterias != null && mSelectedCriterias.contains(item)) {
				holder.criteriaTextView.setBackgroundColor(resources.getColor(R.color.food_criteria_selected));
				holder.criteriaTextView.setTextColor(resources.getColor(R.color.text_food_search_item_selected));
			} else {
				holder.criteriaTextView.setBackgroundColor(resources.getColor(R.color.bg_white));
				holder.criteriaTextView.setTextColor(resources.getColor(R.color.text_food_search_item_unselected));
			}
		}
		return convertView;
	}
	
	/**
	 * Per-cell cache that carries the bound item and the local toggle state.
	 */
	public static class DistrictViewHolder {
		public FoodCriteria item;
		public TextView criteriaTextView;
		public boolean isSelected = false;
	}
}
