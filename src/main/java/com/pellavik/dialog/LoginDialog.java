/*
 * Prompts the user to log in: the first button opens LoginActivity and then closes the dialog, the
 * second only closes it. The title bar is dropped and the window gets a background from a colour
 * resource before the view is returned.
 */
package com.pellavik.dialog;

import android.content.Intent;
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
import com.pellavik.membership.LoginActivity;

public class LoginDialog extends DialogFragment implements OnClickListener {
	TextView tv_content;
	TextView tv_title;
	TextView btn_one;
	TextView btn_two;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_login, container, false);
		// Requested before the fragment's view is placed in the dialog, as window features must
		// come before content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog()
				.getWindow()
				.setBackgroundDrawable(
						new ColorDrawable(getActivity().getResources().getColor(
								R.color.bg_black_80_alpha)));

		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		btn_one = (TextView) view.findViewById(R.id.btn_one);
		btn_one.setOnClickListener(this);
		btn_two = (TextView) view.findViewById(R.id.btn_two);
		btn_two.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == btn_one) {
			toLoginActivity();
			getDialog().dismiss();
		} else if (v == btn_two) {
			getDialog().dismiss();
		}
	}

	private void toLoginActivity() {
		// A fresh intent, so nothing from the host activity's intent is passed on.
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		// If the start throws, the trace is printed and onClick still dismisses the dialog.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
