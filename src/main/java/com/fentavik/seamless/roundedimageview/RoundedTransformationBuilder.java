/*
 * Converts a corner radius from dp to pixels with the system display metrics and builds it into a
 * Picasso Transformation that redraws each image through a bitmap shader.
 */
package com.fentavik.seamless.roundedimageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso transformation that rounds an image's corners.
 */
public class RoundedTransformationBuilder {

	private float cornerRadius = 0;

	public RoundedTransformationBuilder cornerRadiusDp(float radius) {
		// Example: 8 dp on a screen of density 2 gives 16 px.
		cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius,
				Resources.getSystem().getDisplayMetrics());
		return this;
	}

	public Transformation build() {
		// Copied, so later calls to cornerRadiusDp do not change a transformation that was already
		// built.
		final float radius = cornerRadius;
		return new Transformation() {

			@Override
			public Bitmap transform(Bitmap source) {
				Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
						Bitmap.Config.ARGB_8888);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
				new Canvas(output).drawRoundRect(
						new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
				// The source is recycled because a new bitmap is returned in its place.
				source.recycle();
				return output;
			}

			@Override
			public String key() {
				// Picasso caches transformed images by this key, so it includes the radius and
				// different radii never share a cached result.
				return "rounded(radius=" + radius + ")";
			}
		};
	}
}
