package com.pellavik.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pellavik.R;

public class OneButtonDialog extends DialogFragment {
	String title;
	String caption;
	String btnText;
	OnClickListener btnListener;
	TextView tv_content;
	TextView tv_title;
	TextView btn_one;

	/**
	 * The texts and listener are held in fields and applied only when the view is created.
	 */
	public OneButtonDialog(String title, String caption, String btnText, OnClickListener btnListener) {
		this.title = title;
		this.caption = caption;
		this.btnText = btnText;
		this.btnListener = btnListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_one_button, container,
				false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog()
				.getWindow()
				.setBackgroundDrawable(
						new ColorDrawable(getActivity().getResources().getColor(
								R.color.bg_black_80_alpha)));

		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(this.caption);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(this.title);

		btn_one = (TextView) view.findViewById(R.id.btn_one);
		btn_one.setText(this.btnText);
		// Nothing here dismisses the dialog on click. The listener has to do that itself if it is
		// wanted.
		btn_one.setOnClickListener(this.btnListener);

		return view;
	}

}
