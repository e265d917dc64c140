/*
 * Draws a bitmap clipped to a circle. The paint carries a clamped BitmapShader of the bitmap, and
 * draw paints only a circle of the given radius, so only the pixels inside that circle show.
 */
package com.pellavik.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class CircleDrawable extends BitmapDrawable {
	private final BitmapShader bitmapShader;
	private final Paint p;
	private final float borderRadius;
	private final float center;

	public CircleDrawable(Resources res, Bitmap bitmap, int radius) {
		super(res, bitmap);
		bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		p = getPaint();
		p.setAntiAlias(true);
		p.setShader(bitmapShader);
		borderRadius = radius;

		// Half the width is used for both x and y; a 100-pixel-wide bitmap puts the centre at (50,
		// 50).
		center = bitmap.getWidth() / 2.0f;
	}

	@Override
	public void draw(Canvas camvas) {
		camvas.drawCircle(center, center, borderRadius, p);
	}
}
