/*
 * Shows a GameView sized to the display in pixels, starts its thread on resume and stops it on
 * pause, and frees its sound pool on destroy.
 */
package com.galnoro.birdninja;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Shows the GameView full screen and runs its thread while the activity is in front.
 */
public class Game extends Activity
{
	GameView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// These are static fields, set before the view is built; a 360 by 640 dp xxhdpi display
		// gives 1080 by 1920.
		GameView.screenWidth = metrics.widthPixels;
		GameView.screenHeight = metrics.heightPixels;
		gameView = new GameView(this);
		setContentView(gameView);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gameView.start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		gameView.stop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		gameView.soundPool.release();
	}
}
