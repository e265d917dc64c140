/*
 * A collapsible text-entry panel. When collapsed, the edit container is gone and the text is
 * cleared; when expanded, the container is shown and the text field takes focus. Both transitions
 * record isEdited, notify the edit listener and send a "ShowCreateMapBtn" broadcast. Cancel always
 * collapses, while confirm collapses only when no listener is set or the listener returns true.
 * The confirm button follows the trimmed text, and isEdited survives state save and restore.
 */
package com.pellavik.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.Utility;
import com.pellavik.R;

public class FoodMapAddLayout extends RelativeLayout {
	public interface OnEditButtonClicked {
		public void onEditClicked(boolean isEditting);
	}

	public interface OnConfirmButtonClicked {

		/**
		 * @param content
		 *            the user enter the content.
		 * @return true if need to collapse the view
		 */
		public boolean onConfirmClicked(String content);

		public void onCancelClicked();
	}

	/**
	 * Mirrors whether the panel is expanded. It is written by expandView and collapseView and
	 * saved under "foodmapedit".
	 */
	public boolean isEdited;

	private OnConfirmButtonClicked mOnConfirmButtonClicked;
	private OnEditButtonClicked mOnEditButtonClicked;

	private TextView mCancelButton;
	private TextView mConfirmButton;
	private EditText mEditText;
	private RelativeLayout mEditContainerLayout;
	private TextView mCountTextView;
	private Context mContext;

	/**
	 * Enforced by an InputFilter, so typed or pasted text beyond 20 characters is cut off.
	 */
	private static final int MAX_CONTENT_LENGTH = 20;

	public FoodMapAddLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public FoodMapAddLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public FoodMapAddLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void setOnEditButtonClickedListener(OnEditButtonClicked listener) {
		mOnEditButtonClicked = listener;
	}

	public void setOnConfirmButtonClickedListener(
			OnConfirmButtonClicked listener) {
		mOnConfirmButtonClicked = listener;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// Wraps the superclass state in a Bundle so isEdited can travel with it;
		// onRestoreInstanceState unwraps the same keys.
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putBoolean("foodmapedit", isEdited);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			isEdited = bundle.getBoolean("foodmapedit");
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else {
			super.onRestoreInstanceState(state);
		}
		// Replays expand or collapse, so restoring also fires the edit listener and the broadcast.
		refreshLocationText();
	}

	private void refreshLocationText() {
		if (isEdited) {
			expandView();
		} else {
			collapseView();
		}
	}

	private void init() {
		// Inflation happens before the edit-mode check so the layout can still preview; all wiring
		// is skipped in edit mode.
		View.inflate(getContext(), R.layout.component_food_map_add, this);
		if (isInEditMode())
			return;
		connectViews();
		// Starts collapsed. This runs before the text watcher is attached, so it does not change
		// the confirm button's enabled state.
		collapseView();
		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				collapseView();
				// Collapses first, so the listener sees the panel already closed.
				if (mOnConfirmButtonClicked != null) {
					mOnConfirmButtonClicked.onCancelClicked();
				}
			}
		});
		mConfirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnConfirmButtonClicked == null) {
					collapseView();
				} else {
					if (mOnConfirmButtonClicked.onConfirmClicked(mEditText
							.getText().toString()))
						collapseView();
				}
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Soft keyboards may pass a null event. Hardware keys send a down and an up and
				// only the up acts, so one press confirms once.
				if ((actionId == EditorInfo.IME_ACTION_SEND)
						&& (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
					// Follows the watcher's rule, so a blank entry never confirms from the
					// keyboard.
					if (mConfirmButton.isEnabled()) {
						mConfirmButton.performClick();
						return true;
					}
				}
				return false;
			}
		});
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_CONTENT_LENGTH) });
		mEditText.addTextChangedListener(watcher);
	}

	private void connectViews() {
		mCancelButton = (TextView) findViewById(R.id.btn_food_map_add_cancel);
		mConfirmButton = (TextView) findViewById(R.id.btn_food_map_add_confirm);
		mEditText = (EditText) findViewById(R.id.edittext_food_map_add);

		mEditContainerLayout = (RelativeLayout) findViewById(R.id.rl_food_map_add_mode);
		mCountTextView = (TextView) findViewById(R.id.text_food_map_add_count);
	}

	public void expandView() {
		this.isEdited = true;
		mEditContainerLayout.setVisibility(View.VISIBLE);
		mEditText.requestFocus();
		if (mOnEditButtonClicked != null)
			mOnEditButtonClicked.onEditClicked(isEdited);
		mEditContainerLayout.invalidate();
		refreshCreateBtn();
	}

	public void collapseView() {
		this.isEdited = false;
		mEditContainerLayout.setVisibility(View.GONE);
		// Clearing the text triggers the watcher, which disables the confirm button.
		mEditText.setText(null);
		Utility.hideKeyboard(getContext(), mEditText);
		if (mOnEditButtonClicked != null)
			mOnEditButtonClicked.onEditClicked(isEdited);
		mEditContainerLayout.invalidate();
		refreshCreateBtn();
	}

	/**
	 * An instance field initializer runs before the constructor body, so watcher is ready when
	 * init attaches it. All three callbacks apply the same rule: beforeTextChanged still sees the
	 * old text, but the two later callbacks see the new text and settle the state. For example, "
	 * " disables confirm and " a " enables it.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mEditText != null && mEditText.getText() != null
					&& !mEditText.getText().toString().trim().equals("")) {
				setConfirmButtonStatus(true);
			} else {
				setConfirmButtonStatus(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (mEditText != null && mEditText.getText() != null
					&& !mEditText.getText().toString().trim().equals("")) {
				setConfirmButtonStatus(true);
			} else {
				setConfirmButtonStatus(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mEditText != null && mEditText.getText() != null
					&& !mEditText.getText().toString().trim().equals("")) {
				setConfirmButtonStatus(true);
			} else {
				setConfirmButtonStatus(false);
			}
		}
	};

	protected void setConfirmButtonStatus(boolean hasContent) {
		if (hasContent) {
			mConfirmButton.setEnabled(true);
		} else {
			mConfirmButton.setEnabled(false);
		}
	}

	/**
	 * Sent on every expand and collapse; the intent carries no extras.
	 */
	public void refreshCreateBtn() {
		Intent intent = new Intent("ShowCreateMapBtn");
		mContext.sendBroadcast(intent);
	}
}
