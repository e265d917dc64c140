/*
 * Shows each food map item's name in a single text row, dark blue with white text when its
 * self-bookmark flag is set and white with light blue text otherwise.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolor.base.BaseListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

public class RelatedFoodMapAdapter extends BaseListAdapter<DataObjectManager.FoodMapItem> {

	public RelatedFoodMapAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// Row views are reused, but the text view is looked up again on every bind.
		if (view == null) {
			view = View.inflate(getContext(), R.layout.list_item_related_foodmap, null);
		}
		
		TextView foodMapTextView = (TextView) view.findViewById(R.id.text_related_foodmap_item);
		
		DataObjectManager.FoodMapItem data = getItem(position);
		foodMapTextView.setText(data.name);
				
		int lightBlue = getContext().getResources().getColor(R.color.text_invitation_name_blue);
		int white = getContext().getResources().getColor(R.color.text_white);
		int darkBlue = getContext().getResources().getColor(R.color.bg_related_foodmap_dark_blue);
		
		// Both branches set background and text colour, so a recycled row never keeps the other
		// state's colours.
		if (data.isSelfBookmark) {
			foodMapTextView.setBackgroundColor(darkBlue);
			foodMapTextView.setTextColor(white);
		} else {
			foodMapTextView.setBackgroundColor(white);
			foodMapTextView.setTextColor(lightBlue);
		}
				
		return view;
	}
}
