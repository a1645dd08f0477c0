package com.galnoro.birdninja;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galnoro.flappybirdfinal.R;

import java.util.ConcurrentModificationException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Starts the game from the menu as a player does, on the display stand-in, and plays it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class GameTestBase
{
	ActivityController<Game> game;
	GameView view;
	DisplayHolder display;

	/** Chooses the bird on the menu and resumes the game activity it starts, on the display stand-in. */
	void launch(String bird)
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(bird.equals("Big") ? R.id.big : R.id.nimble).performClick();
		// The game is built from the intent the menu click fired, as a player would reach it.
		game = Robolectric.buildActivity(Game.class, shadowOf(main).getNextStartedActivity()).create();
		view = game.get().gameView;
		display = new DisplayHolder((int) GameView.screenWidth, (int) GameView.screenHeight);
		// Set after create, when the view exists, and before resume starts the thread that draws.
		view.surfaceHolder = display;
		game.start().resume();
	}

	@After
	public void stopGame()
	{
		// Stops the game thread so it does not outlive the test; skipped once a test has paused it
		// itself.
		if (game != null && view.gameThread != null)
			game.pause();
	}

	static void waitFor(String what, BooleanSupplier state)
	{
		// Polls every 10 ms for up to 60 seconds while the game thread changes state.
		long end = System.currentTimeMillis() + 60000;
		while (!state.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			SystemClock.sleep(10);
		}
	}

	void touch(float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	boolean played(int sound)
	{
		try {
			return sounds().wasResourcePlayed(sound);
		} catch (ConcurrentModificationException e) {
			return played(sound); // the game thread played a sound meanwhile: read again
		}
	}

	ShadowSoundPool sounds()
	{
		return shadowOf(view.soundPool);
	}

	/** True when the last frame shows the bitmap drawn at x, y: most of its opaque pixels match. */
	boolean shows(Bitmap bitmap, float x, float y)
	{
		Bitmap frame = display.frame();
		int opaque = 0, same = 0;
		for (int i = 0; i < bitmap.getWidth(); i++)
			for (int j = 0; j < bitmap.getHeight(); j++)
				if (bitmap.getPixel(i, j) >>> 24 == 255) {
					opaque++;
					int fx = Math.round(x) + i, fy = Math.round(y) + j;
					if (fx >= 0 && fy >= 0 && fx < frame.getWidth() && fy < frame.getHeight()
							&& frame.getPixel(fx, fy) == bitmap.getPixel(i, j))
						same++;
				}
		// More than 80 percent must match: 1000 opaque pixels need 801. A bitmap with no opaque
		// pixel never matches.
		return same > 0.8 * opaque;
	}

	/** Starts the run if needed, then flaps whenever the bird is lower than offset below the top of the next pipe's gap, until done. */
	void fly(float offset, BooleanSupplier done)
	{
		if (!view.isPlaying)
			flap();
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertFalse("the bird died", view.isGameOver);
			assertTrue("timed out flying", System.currentTimeMillis() < end);
			// Pipe one is next when its right edge is still ahead of the bird and it is the nearer
			// pipe, or pipe two is already passed.
			boolean oneNext = view.pipeOneX + view.redPipeWidth > view.birdX
					&& (view.pipeOneX < view.pipeTwoX || view.pipeTwoX + view.redPipeWidth < view.birdX);
			// Y grows downward: the bird flaps once it is more than offset below the gap top, so a
			// negative offset flies it above the gap.
			if (view.birdY > (oneNext ? view.pipeOneGapY : view.pipeTwoGapY) + offset)
				flap();
			else
				SystemClock.sleep(5);
		}
	}

	/** Touches the sky, away from the game over buttons. */
	void flap()
	{
		touch(GameView.screenWidth / 2, 100);
	}

	/** Touches the middle of the replay button. */
	void touchReplay()
	{
		// Aims at the button's centre in both x and y.
		touch(view.replayButtonX + view.replayButtonBitmap.getWidth() / 2f, view.replayButtonY);
	}

	void crash()
	{
		flap();
		// Waits for the finished game over frame, so shows() reads the final picture.
		waitFor("game over screen", () -> view.isGameOver && !view.needsRedraw);
	}
}
