package com.galnoro.birdninja;

import android.graphics.Bitmap;

/**
 * A bitmap and the position it is drawn at.
 */
public class Sprite
{
	private Bitmap bitmap;
	/**
	 * Both stay 0 until setPosition is called; the bitmap never changes.
	 */
	private float x, y;

	public Sprite(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}
}
