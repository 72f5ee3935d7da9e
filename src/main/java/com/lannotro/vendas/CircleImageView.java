/*
 * Draws a bitmap drawable through a BitmapShader whose matrix scales and centres the bitmap in the
 * padded area. A circle painted with that shader leaves only the round part visible. The shader is
 * rebuilt on every draw, so a new image or size takes effect on the next invalidate. Any other
 * drawable, or a missing bitmap, goes to the normal ImageView drawing.
 */
package com.lannotro.vendas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that draws its picture cropped to a circle (centre-crop into the largest circle
 * that fits the view). Pictures that are not bitmaps are drawn as a plain ImageView would.
 */
public class CircleImageView extends AppCompatImageView {
	/**
	 * Reused across draws; only its shader changes.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Vector, colour or other non-bitmap drawables, and a bitmap drawable whose bitmap is
		// null, are drawn the ordinary way, without the circle.
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when the padding leaves no room.
		if (width <= 0 || height <= 0) {
			return;
		}
		float diameter = Math.min(width, height);
		// The larger of the two scales makes the bitmap cover the circle in both directions. For a
		// 100×100 area and a 200×100 bitmap, the scale is max(0.5, 1.0) = 1, so the sides are
		// cropped.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		matrix.reset();
		matrix.setScale(scale, scale);
		// Moves the scaled bitmap's centre onto the circle's centre. In the example above, with cx
		// at 50, the x offset is 50 − 100 = −50.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP would repeat the edge pixels past the bitmap, but the scale above keeps the circle
		// inside it.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}
}
