/*
 * Draws bitmaps onto an Android canvas through a Matrix: scaled, rotated about a pivot, or limited
 * to a clip that is pushed with save and popped with restore so it ends with the call. drawClipped
 * places its bitmap through drawScaled.
 */
package com.renrolia.zombiesrevolution;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class BitmapDrawer
{
	/**
	 * Shows a strip of the bitmap: clipY 32, clipH 32 and bmpY 100 clip y 100 to 132 and draw the
	 * bitmap from y 68, so its rows 32 to 63 appear.
	 */
	public static void drawClipped(final Bitmap bitmap, final float clipY, final float clipW, final float clipH, final float bmpX, final float bmpY, final Canvas canvas, final Paint drawer)
	{
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipRect(bmpX, bmpY, bmpX + clipW, bmpY + clipH);
		BitmapDrawer.drawScaled(bitmap, 1.0f, 1.0f, bmpX - 0.0f, bmpY - clipY, canvas, drawer);
		canvas.restore();
	}

	public static void drawScaled(final Bitmap bitmap, final float scaleX, final float scaleY, final float x, final float y, Canvas canvas, final Paint drawer)
	{
		// Alpha is forced to full for the draw and restored afterwards, but anti-alias, filtering
		// and dither stay set on the caller's paint.
		int oldAlpha = drawer.getAlpha();
		drawer.setAlpha(255);
		Matrix matrix = new Matrix();
		matrix.setTranslate(x - 0.0f*scaleX, y - 0.0f*scaleY);//positions it in coordinates-- top-left corner is origin
		matrix.preRotate(0.0f, 0.0f*scaleX, 0.0f*scaleY);
		matrix.preScale(scaleX, scaleY);
		drawer.setAntiAlias(true);	
		drawer.setFilterBitmap(true);
		drawer.setDither(true);
		canvas.drawBitmap(bitmap, matrix, drawer);
		drawer.setAlpha(oldAlpha);
	}

	public static void drawRotated(final Bitmap bitmap, final float rotation, final int pivotX, final int pivotY, final int x, final int y, Canvas canvas, final Paint drawer)
	{
		Matrix matrix = new Matrix();
		// Shifting by the pivot and then rotating around it puts the pivot pixel at (x, y): pivot
		// 16,16 drawn at 100,100 starts the bitmap at 84,84.
		matrix.setTranslate(x-pivotX, y-pivotY);//positions it in coordinates-- top-left corner is origin
		matrix.preRotate(rotation, pivotX, pivotY);
		drawer.setAntiAlias(true);	
		drawer.setFilterBitmap(true);
		drawer.setDither(true);
		canvas.drawBitmap(bitmap, matrix, drawer);
	}

	public static void drawClippedRect(
			final Canvas canvas,
			final Bitmap bitmap,
			final float originX,
			final float originY,
			final float width,
			final float height,
			final float x,
			final float y,
			final float scaleX,
			final float scaleY)
	{
		Paint drawer = new Paint();
		int oldAlpha = drawer.getAlpha();
		drawer.setAlpha(Math.max(0, Math.min(255, 255)));		
		Matrix matrix = new Matrix();		
		// The clip is a width by height window, scaled by the absolute scales and centered on the
		// origin.
		final float halfWidth = width/2*Math.abs(scaleX);
		final float halfHeight = height/2*Math.abs(scaleY);
		Path path = new Path();
		path.addRect(new RectF(originX-halfWidth, originY-halfHeight, originX+halfWidth, originY+halfHeight), Path.Direction.CW);
		matrix.preRotate(0.0f, originX, originY);
		path.transform(matrix);
		matrix.reset();
		// Maps the bitmap point (x, y) onto (originX, originY), so that point sits at the center
		// of the clip.
		matrix.setTranslate(originX - x*scaleX, originY - y*scaleY);//positions it in coordinates-- top-left corner is origin
		matrix.preRotate(0.0f, x*scaleX, y*scaleY);
		matrix.preScale(scaleX, scaleY);
		drawer.setAntiAlias(true);
		drawer.setFilterBitmap(true);
		drawer.setDither(true);
			
		drawer.setColor(Color.GREEN);
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, matrix, drawer);
		canvas.restore();
		drawer.setAlpha(oldAlpha);		
	}
}
