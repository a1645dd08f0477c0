package com.galnoro.birdninja;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapFlipper
{
	/**
	 * @param direction "vertical" mirrors top to bottom, anything else left to right
	 * @return a mirrored copy of src
	 */
	public static Bitmap flip(Bitmap src, String direction)
	{
		Matrix matrix = new Matrix();
		if ("vertical".equals(direction))
			matrix.preScale(1, -1);
		else
			matrix.preScale(-1, 1);
		// createBitmap shifts the mirrored pixels back into bounds, so no translate is needed and
		// the size stays src's.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
