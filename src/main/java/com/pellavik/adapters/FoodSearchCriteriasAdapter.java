/*
 * Shows one category of food search criteria as a list, with the category chosen by a type string.
 * setCriteriaType picks the matching list out of the FoodCriterias set, so setDataList must be
 * called first. For the districts type each row holds a grid driven by a nested
 * FoodSearchCriteriasDistrictAdapter, and taps in that grid are relayed to the same
 * OnSearchItemClick listener as ordinary rows. Highlighting is read from the shared
 * mSelectedCriterias list with contains; this adapter never adds to or removes from that list, so
 * a tap only recolours the row and reports the criteria.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.FoodCriteria;
import com.pellavik.apis.DataObjectManager.FoodCriterias;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FoodSearchCriteriasAdapter extends BaseAdapter {
	/**
	 * A weak reference, so the adapter does not keep the context alive; getContext returns null
	 * once the context is collected or destroy has run.
	 */
	protected WeakReference<Context> mContext;
    private String mCriteriaType;
    private FoodCriterias mFoodCriterias;
    /**
     * mCurrentCriterias is the list actually displayed. mSelectedCriterias is only queried with
     * contains, so highlighting depends on how FoodCriteria defines equality.
     */
    private ArrayList<FoodCriteria> mCurrentCriterias, mSelectedCriterias;
    
    public FoodSearchCriteriasAdapter (Context context) {
    	mContext = new WeakReference<Context>(context);
    }
    
    public interface OnSearchItemClick {
    	void onItemClick(FoodCriteria foodCriteria, View v);
    }
    
    private OnSearchItemClick mOnSearchItemClick;
    
    /**
     * Despite its name, this sets the listener for every row type, including taps relayed from the
     * district grids.
     */
    public void setOnDistrictItemClickListener(OnSearchItemClick listener) {
    	mOnSearchItemClick = listener;
    }

    /**
     * This has an effect only when data is already set. A null or unknown type leaves
     * mCurrentCriterias on its previous list. For example, calling setCriteriaType("food_dish")
     * before setDataList keeps getCount at 0 until it is called again. Nothing here notifies the
     * view of the change.
     */
    public void setCriteriaType(String criteriaType) {
    	mCriteriaType = criteriaType;
    	if (mFoodCriterias != null && mCriteriaType != null) {
    		if ("food_cuisine".equals(mCriteriaType)) {
    			mCurrentCriterias = mFoodCriterias.cuisines;
    		} else if ("food_dish".equals(mCriteriaType)) {
    			mCurrentCriterias = mFoodCriterias.dishs;
    		} else if ("food_districts".equals(mCriteriaType)) {
    			mCurrentCriterias = mFoodCriterias.districts;
    		} else if ("food_choice".equals(mCriteriaType)) {
    			mCurrentCriterias = mFoodCriterias.specialChoices;
    		}
    	}
    }
    
	/**
	 * This does not refresh mCurrentCriterias; call setCriteriaType afterwards so the new set is
	 * picked up.
	 */
	public void setDataList(FoodCriterias dataList) {
		mFoodCriterias = dataList;
	}
	
	public void setSelectedCriterias (ArrayList<FoodCriteria> criterias) {
		mSelectedCriterias = criterias;
	}
	
	public FoodCriterias getDataList() {
		return mFoodCriterias;
	}
	
	public Context getContext() {
		return (mContext == null) ? null : mContext.get();
	}
	
	/**
	 * Only the data set is dropped; mCurrentCriterias still points at the old list, so getCount
	 * keeps its old size.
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
		if (mCurrentCriterias != null) {
			count = mCurrentCriterias.size();
		}
		return count;
	}

	@Override
	public FoodCriteria getItem(int position) {
		FoodCriteria item = null;
		// A position past the end yields null instead of throwing.
		if (mCurrentCriterias != null && position < mCurrentCriterias.size()) {
			item = mCurrentCriterias.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		if (getItem(position) != null) {
			// Ids come from hashCode, so equal criteria share an id; hasStableIds reports false.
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
		FoodSearchViewHolder holder = null;
		// A recycled row keeps the layout and holder it was built with, which were chosen by
		// mCriteriaType at inflation time.
		if (convertView != null) {
			holder = (FoodSearchViewHolder) convertView.getTag();
		} else {
			if ("food_choice".equals(mCriteriaType)) {
				convertView = View.inflate(getContext(), R.layout.list_item_food_criteria_special, null);
			} else if ("food_districts".equals(mCriteriaType)) {
				convertView = View.inflate(getContext(), R.layout.list_item_food_criteria_district, null);
			} else {
				convertView = View.inflate(getContext(), R.layout.list_item_food_criteria, null);
			}
			holder = new FoodSearchViewHolder();
			// District rows get a header text plus a grid with its own adapter. The relay reads
			// mOnSearchItemClick when the tap happens, so a listener set later still receives grid
			// taps.
			if ("food_districts".equals(mCriteriaType)) {
				holder.criteriaTextView = (TextView) convertView.findViewById(R.id.text_food_criteria_district);
				holder.criteriaGridView = (GridView) convertView.findViewById(R.id.gv_food_criteria_content);
				FoodSearchCriteriasDistrictAdapter adapter = new FoodSearchCriteriasDistrictAdapter(getContext());
				adapter.setDataList(mFoodCriterias);
				adapter.setSelectedCriterias(mSelectedCriterias);
				adapter.setOnDistrictItemClickListener(new FoodSearchCriteriasDistrictAdapter.OnDistrictItemClick() {
					public void onItemClick(FoodCriteria foodCriteria, View v) {
						if (mOnSearchItemClick != null) {
							mOnSearchItemClick.onItemClick(foodCriteria, v);
						}
					}
				});
				holder.criteriaGridView.setAdapter(adapter);
			} else {
				holder.criteriaTextView = (TextView) convertView.findViewById(R.id.text_food_criteria_chooser);
			}
			// The holder is found through the text view's tag, which the bind step below refreshes
			// on every call. The toggle flips only local colour state before reporting the item.
			holder.criteriaTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    FoodSearchViewHolder holder = (FoodSearchViewHolder) v.getTag();
					holder.isSelected = !holder.isSelected;
					if (holder.isSelected) {
						holder.criteriaTextView.setBackgroundColor(v.getResources().getColor(R.color.food_criteria_selected));
						holder.criteriaTextView.setTextColor(v.getResources().getColor(R.color.text_food_search_item_selected));
					} else {
						holder.criteriaTextView.setBackgroundColor(v.getResources().getColor(R.color.bg_white));
						holder.criteriaTextView.setTextColor(v.getResources().getColor(R.color.text_food_search_item_unselected));
					}
					if (mOnSearchItemClick != null) {
						mOnSearchItemClick.onItemClick(holder.item, v);
					}
				}
			});
			// The holder is tagged on the row so that recycling can recover it without repeating
			// the findViewById lookups.
			convertView.setTag(holder);
		}
		FoodCriteria item = getItem(position);
		Resources resources = getContext().getResources();
		
        // The item and the tag are reassigned on each bind, so a tap reports the criteria
        // currently shown rather than the one shown when the row was created.
        holder.item = item;
        holder.criteriaTextView.setTag(holder);
		if (item != null) {
			holder.criteriaTextView.setText(item.name);
			if (!"food_districts".equals(mCriteriaType)) {
				// isSelected is reset from the shared list on every bind, so a toggle made on a
				// recycled row does not carry over to the next item.
				if (mSelectedCriterias != null && mSelectedCriterias.contains(item)) {
					holder.isSelected = true;
					holder.criteriaTextView.setBackgroundColor(resources.getColor(R.color.food_criteria_selected));
					holder.criteriaTextView.setTextColor(resources.getColor(R.color.text_food_search_item_selected));
				} else {
					holder.isSelected = false;
					holder.criteriaTextView.setBackgroundColor(resources.getColor(R.color.bg_white));
					holder.criteriaTextView.setTextColor(resources.getColor(R.color.text_food_search_item_unselected));
				}
			} else {
				// The grid is rebound to this row's district. For example, position 2 shows
				// districts.get(2).names with the current selection.
				FoodSearchCriteriasDistrictAdapter adapter = (FoodSearchCriteriasDistrictAdapter) holder.criteriaGridView.getAdapter();
				adapter.setDataList(mFoodCriterias);
				adapter.setSelectedCriterias(mSelectedCriterias);
				adapter.setDistrictPosition(position);
				adapter.notifyDataSetChanged();
			}
		}
		return convertView;
	}
	
	/**
	 * Per-row view cache; criteriaGridView is set only for district rows.
	 */
	public static class FoodSearchViewHolder {
        public FoodCriteria item;
		public TextView criteriaTextView;
		public GridView criteriaGridView;
		public boolean isSelected = false;
	}
}
