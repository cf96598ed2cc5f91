/*
 * Stand-in for the masking drawable of the same name, which no package registry serves. Written
 * from the calls of the alarm activities: it draws the picture only where the mask is opaque.
 */
package com.arkadygamza.maskingbitmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

public class MaskedDrawablePorterDuffSrcIn extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final PorterDuffXfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private Bitmap picture;
	private Bitmap mask;

	public void setPictureBitmap(Bitmap pictureBitmap) {
		picture = pictureBitmap;
		invalidateSelf();
	}

	public void setMaskBitmap(Bitmap maskBitmap) {
		mask = maskBitmap;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (picture == null || mask == null) {
			return;
		}
		// The mask goes down first in its own layer; SRC_IN then keeps the picture only where
		// the mask has alpha.
		int layer = canvas.saveLayer(null, null);
		paint.setXfermode(null);
		canvas.drawBitmap(mask, null, getBounds(), paint);
		paint.setXfermode(srcIn);
		canvas.drawBitmap(picture, null, getBounds(), paint);
		canvas.restoreToCount(layer);
	}

	@Override
	public int getIntrinsicWidth() {
		return picture == null ? -1 : picture.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return picture == null ? -1 : picture.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
