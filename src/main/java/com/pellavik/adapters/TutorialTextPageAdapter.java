/*
 * Shows each string item as one tutorial page, inflating the page layout once per view and keeping
 * its text view in a holder, so a reused page only has its text replaced.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvolor.base.BasePagerListAdapter;
import com.pellavik.R;

public class TutorialTextPageAdapter extends BasePagerListAdapter<String> {

	public TutorialTextPageAdapter(Context context) {
		super(context);
	}
	
	
	@Override
	public View getView(View view, int position, View container) {
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(getContext(), R.layout.page_item_tutorial_text, null);
			holder = new ViewHolder();
			holder.tutorialTextView = (TextView) view.findViewById(R.id.text_tutorial);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		String data = getItem(position);
		holder.tutorialTextView.setText(data);

		
		return view;
	}
	
	private static class ViewHolder {
		public TextView tutorialTextView;
	}
	
}
