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
	 * Used when the system re-creates a shown dialog, e.g. after rotation. The texts come back from
	 * the arguments; the listener does not, so the button then does nothing.
	 */
	public OneButtonDialog() {
	}

	/**
	 * The texts are kept in the arguments and the listener in a field. Both are applied only when
	 * the view is created.
	 */
	public OneButtonDialog(String title, String caption, String btnText, OnClickListener btnListener) {
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("caption", caption);
		arguments.putString("btn_text", btnText);
		setArguments(arguments);
		this.btnListener = btnListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_one_button, container,
				false);
		title = getArguments().getString("title");
		caption = getArguments().getString("caption");
		btnText = getArguments().getString("btn_text");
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
