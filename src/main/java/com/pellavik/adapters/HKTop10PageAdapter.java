/*
 * Pager adapter that adds nothing to its base class beyond passing the context.
 */
package com.pellavik.adapters;

import android.content.Context;

import com.fenvolor.base.BasePagerAdapter;

public class HKTop10PageAdapter extends BasePagerAdapter {
	public HKTop10PageAdapter(Context context) {
		super(context);
	}
}
