/*
 * Shows each loaded bitmap cropped to a circle with a white ring. changeBitmap replaces the bitmap
 * with a square ARGB_8888 bitmap whose side is the shorter side of the source, and the ring's
 * width comes from a dimension resource.
 */
package com.global.foodpanda.android.custom.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.global.foodpanda.android.R;

public class FPRoundedImageView extends FPChangedImageView {

	private int borderWidth;
    private int borderColor;

    {
        // Instance initialisers run after the parent constructor, so getResources already works
        // here.
        borderWidth = (int) getResources().getDimension(R.dimen.separator_height);
        borderColor = getResources().getColor(android.R.color.white);
    }

	public FPRoundedImageView(Context context) {
		this(context, null);
	}

	public FPRoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FPRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Bitmap cropToCircle(Bitmap original) {

		if(original != null) {

			Bitmap output;

			// The diameter is set from each bitmap, e.g. 300x200 gives 200.
			int diameter = Math.min(original.getWidth(), original.getHeight());
			output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);

			final Canvas canvas = new Canvas(output);

			Paint border = new Paint();
			border.setColor(borderColor);
			border.setStrokeWidth(borderWidth);
			border.setStyle(Paint.Style.STROKE);
			border.setAntiAlias(true);

			// The shader is anchored at the origin, so the circle samples the top-left square of
			// the source; a 300x200 bitmap shows its left 200x200 region.
			BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);

			canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
			// A stroke is centred on its path, so the radius shrinks by half the width to keep the
			// ring inside the bitmap; with a diameter of 200 and a width of 2, the radius is 99
			// and the ring spans 98 to 100.
			canvas.drawCircle(diameter / 2, diameter / 2, (diameter - borderWidth) / 2, border);

			return output;

		} else {
			return original;
		}
		
	}

	@Override
	protected Bitmap changeBitmap(Bitmap bitmap) {
		return cropToCircle(bitmap);
	}

}
