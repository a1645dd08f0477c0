package com.galnoro.birdninja;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Stand-in for the device display, which Robolectric lacks: a SurfaceHolder whose canvas draws into
 * a bitmap and whose Surface reports valid. Each posted canvas becomes the frame shown.
 */
public class DisplayHolder implements SurfaceHolder
{
	private final Bitmap drawing;
	private final Bitmap shown;
	private final Surface surface = new Surface() {
		@Override
		public boolean isValid()
		{
			return true;
		}
	};
	private int framesShown;

	public DisplayHolder(int width, int height)
	{
		drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/** @return a copy of the frame shown last */
	public synchronized Bitmap frame()
	{
		return shown.copy(Bitmap.Config.ARGB_8888, false);
	}

	public synchronized int framesShown()
	{
		return framesShown;
	}

	/**
	 * Never null here, unlike a SurfaceView's holder, which gives null while it has no surface.
	 */
	@Override
	public Canvas lockCanvas()
	{
		return new Canvas(drawing);
	}

	@Override
	public Canvas lockCanvas(Rect dirty)
	{
		return lockCanvas();
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas)
	{
		new Canvas(shown).drawBitmap(drawing, 0, 0, null);
		framesShown++;
	}

	@Override
	public Surface getSurface()
	{
		return surface;
	}

	@Override
	public Rect getSurfaceFrame()
	{
		return new Rect(0, 0, drawing.getWidth(), drawing.getHeight());
	}

	@Override
	public boolean isCreating()
	{
		return false;
	}

	@Override
	public void addCallback(Callback callback) {}

	@Override
	public void removeCallback(Callback callback) {}

	@Override
	public void setType(int type) {}

	@Override
	public void setFixedSize(int width, int height) {}

	@Override
	public void setSizeFromLayout() {}

	@Override
	public void setFormat(int format) {}

	@Override
	public void setKeepScreenOn(boolean screenOn) {}
}
