package com.fenvolor.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvolor.AppApplication;
import com.pellavik.R;

public abstract class BaseDialog extends Dialog {

	protected final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

	private final double DEFAULT_WIDTH_RATIO = 0.95;
	private final double DEFAULT_HEIGHT_RATIO = 0.82;	
	/**
	 * The dialog size would be set with the width ratio to total screen width, and the height ratio to total screen height.
	 * @param widthRatio 
	 * @param heightRatio
	 */
	protected void setDialogSize(double widthRatio, double heightRatio) {
		// Portrait when width is less than height.
		if (AppApplication.SCREEN_WIDTH < AppApplication.SCREEN_HEIGHT) {
			dialogDimensions[0] = AppApplication.SCREEN_WIDTH * widthRatio;
			dialogDimensions[1] = AppApplication.SCREEN_HEIGHT * heightRatio;
		}
		//in landscape
		else {
			// Ratios are swapped in landscape: on 1920x1080 the size is 1920*0.82 x 1080*0.95 =
			// 1574 x 1026.
			dialogDimensions[0] = AppApplication.SCREEN_WIDTH * heightRatio;
			dialogDimensions[1] = AppApplication.SCREEN_HEIGHT * widthRatio;
		}
	}
	private double[] dialogDimensions = new double[2];

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialogTheme);
		
		// Touching outside the dialog does not dismiss it.
		setCanceledOnTouchOutside(false);
		
		// Get layout Id from subclass
		int layoutId = setDialogLayoutId();
		// Dialog's parent layout
		View dialogView = View.inflate(getContext(), layoutId, null);
		if (dialogView == null)
			throw new RuntimeException("Cannot inflate dialogView from layout id: " + layoutId);

		connectViews(dialogView);
		
		// Add content view
		setDialogSize(DEFAULT_WIDTH_RATIO, DEFAULT_HEIGHT_RATIO);
		this.addContentView(dialogView, new FrameLayout.LayoutParams((int) dialogDimensions[0], (int) dialogDimensions[1]));
	}

	protected abstract void connectViews(View dialog);
	protected abstract int setDialogLayoutId();
}
