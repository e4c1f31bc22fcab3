/*
 * Classifies a placed widget's percent label by scanning every pixel of the bitmap in its
 * viewBitmap image for two exact colour values.
 */
package com.prirara.battery.cola.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Reads how a placed widget's percent label is drawn from its bitmap's pixels.
 */
final class Label
{
	static String of(final View widget)
	{
		final Bitmap bitmap = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.viewBitmap)).getDrawable()).getBitmap();
		boolean light = false;
		boolean dark = false;
		for (int x = 0; x < bitmap.getWidth(); x++)
		{
			for (int y = 0; y < bitmap.getHeight(); y++)
			{
				light |= bitmap.getPixel(x, y) == 0xffffffff;
				dark |= bitmap.getPixel(x, y) == 0xff444444;
			}
		}
		// A bitmap holding both colours counts as dark text; one holding neither counts as hidden.
		return dark ? "dark text" : light ? "light text" : "hidden";
	}
}
