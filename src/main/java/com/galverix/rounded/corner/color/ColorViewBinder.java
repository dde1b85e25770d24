/*
 * Paints a color onto a view. An ImageView gets a filled shape with a darker outline and, when
 * checked, a centered checkmark chosen by the color's lightness. A TextView gets the color as its
 * text color, and other views are left alone.
 */
package com.galverix.rounded.corner.color;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverix.rounded.corner.R;

public class ColorViewBinder {
	public static void applyColor(View view, int color, boolean checked, ColorShape shape) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Resources res = imageView.getContext().getResources();
			Drawable target = imageView.getDrawable();
			GradientDrawable d;
			// A GradientDrawable already on the view is reused and keeps its existing shape. The
			// shape argument only applies to a newly created drawable.
			if (target instanceof GradientDrawable) {
				d = (GradientDrawable) target;
			} else {
				d = new GradientDrawable();
				d.setShape((shape == ColorShape.SQUARE) ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
			}

			// Stroke is the fill color darkened to 75%
			int strokeColor = Color.rgb(Color.red(color) * 192 / 256, Color.green(color) * 192 / 256, Color.blue(color) * 192 / 256);

			d.setColor(color);
			// The 2dp stroke width is converted to pixels and truncated.
			d.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics()), strokeColor);

			if (checked) {
				BitmapDrawable bd = (BitmapDrawable) res.getDrawable(isDarkColor(color) ? R.drawable.checkmark_white
						: R.drawable.checkmark_black);

				bd.setGravity(Gravity.CENTER);
				LayerDrawable ld = new LayerDrawable(new Drawable[] { d, bd });

				imageView.setImageDrawable(ld);
			} else {
				imageView.setImageDrawable(d);
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		}
	}

	private static boolean isDarkColor(int color) {
		// Weights red, green and blue by 30, 59 and 11 percent. Pure red (255,0,0) gives 76, so it
		// counts as dark and gets the white checkmark.
		int lightness = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
		return lightness <= 150;
	}
}
