/*
 * Plays the game from the menu under Robolectric and checks what a player would see and hear:
 * choosing a bird, the ready screen, flapping, scoring, the gem, crashing, replaying, going back
 * to the menu and pausing. Each test launches through the menu first. Results come from GameView's
 * fields, the frames posted to the display holder and the shadow sound pool. The game thread runs
 * apart from the test thread, so most checks poll with waitFor instead of asserting at once.
 */
package com.galnoro.birdninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.Button;

import com.galnoro.flappybirdfinal.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The game as a player plays it, each test started from the menu.
 */
public class MainTest extends GameTestBase
{
	@Test
	public void menuSetsTheChosenBirdAndStartsTheGame()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Nimble comes first, so the Big click has to overwrite the static birdType that the first
		// click set.
		for (String bird : new String[] {"Nimble", "Big"}) {
			Button button = main.findViewById(bird.equals("Big") ? R.id.big : R.id.nimble);
			assertEquals(bird, button.getText().toString());
			button.performClick();
			assertEquals(bird, GameView.birdType);
			// getNextStartedActivity removes the intent it returns, so each pass reads the intent
			// its own click started.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(Game.class.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void gameFillsTheDisplayAndDrawsTheChosenBird()
	{
		launch("Big");
		assertEquals(1080f, GameView.screenWidth, 0);
		assertEquals(1920f, GameView.screenHeight, 0);
		// The game view is the content frame's first child, so setContentView placed it there with
		// nothing wrapped around it.
		assertSame(view, ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0));
		Bitmap big = BitmapFactory.decodeResource(view.getResources(), R.drawable.big);
		// This is polled because the game thread draws frames only after resume, not during
		// launch.
		waitFor("the big bird drawn", () -> shows(big, view.birdX, view.birdY));
	}

	@Test
	public void readyScreenWaitsForTheFirstTouchAndAsksOnce()
	{
		launch("Nimble");
		// The check waits until several frames have been posted before it inspects the last one.
		waitFor("ready screen", () -> display.framesShown() > 2);
		assertTrue(shows(view.digit0Bitmap, view.centerX - view.digitWidth / 2, view.scoreY));
		assertTrue(shows(view.readyBitmap, view.centerX - view.readyImageWidth / 2, view.titleY));
		assertTrue(shows(view.birdBitmap, view.birdX, view.birdY));
		// The road keeps moving while the bird waits, so the ready screen is animated and not
		// frozen.
		float roadX = view.roadX;
		waitFor("road scrolling", () -> view.roadX != roadX);
		// The prompt sound is not played at once; it only comes after some delay.
		assertFalse(played(R.raw.areyouready));
		waitFor("are you ready", () -> played(R.raw.areyouready));
		int frames = display.framesShown();
		waitFor("more idle frames", () -> display.framesShown() > frames + 30);
		// Thirty more frames still hold a single playback, so the idle loop does not repeat the
		// prompt.
		assertEquals(1, sounds().getResourcePlaybacks(R.raw.areyouready).size());
		assertFalse(view.isPlaying);
	}

	@Test
	public void touchFlapsAndTheBirdFalls()
	{
		launch("Nimble");
		float startY = view.birdY;
		flap();
		assertTrue(view.isPlaying);
		assertTrue(played(R.raw.wingflap));
		waitFor("the bird rising", () -> view.birdY < startY);
		waitFor("the bird falling", () -> view.birdY > startY);
	}

	@Test
	public void passingAPipeScoresAndThePipeComesBack()
	{
		launch("Nimble");
		// The bird flaps whenever it sinks more than 150 px below the top of the next gap, until
		// the bell marks the first point.
		fly(150, () -> played(R.raw.bellsound));
		assertEquals(1, view.score);
		// Pipe one is flown past until it is back right of the middle; the score is still 1, so
		// its return adds nothing.
		fly(150, () -> view.pipeOneX > GameView.screenWidth / 2);
		assertEquals(1, view.score);
	}

	@Test
	public void gemAddsTwoOnceAndComesBack()
	{
		launch("Nimble");
		// The offset is built from the extremely easy gap, the gem size and the bird height.
		// Flying stops when gemActive drops, and a score of 2 with no pipe passed shows the gem
		// alone gave two.
		fly(view.gapOffsetExtremelyEasy - 250 + view.gemSize / 2 - view.birdHeight / 2, () -> !view.gemActive);
		assertEquals(2, view.score);
		fly(150, () -> view.pipeOneX + view.redPipeWidth < view.birdX);
		// Passing pipe one then adds only one, so the gem counted once.
		assertEquals(3, view.score);
		// Zeroing gemTimer brings the gem back, and the last flight waits until it is both active
		// and visible again.
		view.gemTimer = 0;
		fly(150, () -> view.gemActive && view.gemVisible);
	}

	@Test
	public void hittingTheGroundShowsTheScoreboard()
	{
		launch("Nimble");
		// A single flap and no more lets the bird fall to the ground.
		crash();
		assertTrue(played(R.raw.punch));
		assertTrue(shows(view.scoreboardBitmap, view.centerX - view.scoreboardWidth / 2,
				view.scoreboardBaseY - view.scoreboardHeight / 2));
		// The medal slot sits 0.285 of the scoreboard width in and 82 px above its base, the same
		// spot medalFollowsTheScore reads.
		assertTrue(shows(view.noMedalBitmap, view.scoreboardX + view.scoreboardWidth * 0.285f, view.scoreboardBaseY - 82));
		assertTrue(shows(view.gameOverBitmap, view.centerX - view.gameOverWidth / 2, view.gameOverY - view.gameOverHeight / 2));
		assertTrue(shows(view.replayButtonBitmap, view.replayButtonX, view.replayButtonY - view.readyImageHeight / 2));
		assertTrue(shows(view.menuButtonBitmap, view.backButtonX, view.backButtonY - view.menuButtonHeight / 2));
	}

	@Test
	public void replayStartsANewRun() throws InterruptedException
	{
		launch("Nimble");
		// A nonzero score makes the reset to 0 on replay visible.
		view.score = 20;
		// The run's only flap lies over the replay button: the game over screen still waits for a tap.
		touchReplay();
		waitFor("game over", () -> played(R.raw.gameover));
		// The pause gives the game thread time to finish the run and set gameEnded.
		Thread.sleep(300);
		assertTrue(view.gameEnded);
		// This second touch lands on the replay button shown on the game over screen.
		touchReplay();
		waitFor("a new run", () -> !view.isGameOver && !view.gameEnded);
		assertTrue(played(R.raw.hiss));
		assertEquals(0, view.score);
		flap();
		assertTrue(view.isPlaying);
	}

	@Test
	public void backButtonReturnsToTheMenu() throws InterruptedException
	{
		launch("Big");
		crash();
		touch(view.backButtonX + view.menuButtonWidth / 2, view.backButtonY);
		waitFor("the game finishing", () -> game.get().isFinishing());
		// The wait gives a second start of the menu time to happen, so the assertNull below is
		// meaningful.
		Thread.sleep(300);
		Intent started = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
		assertNull("the menu is started once", shadowOf(game.get()).getNextStartedActivity());
	}

	@Test
	public void pauseStopsTheThreadAndResumeStartsIt()
	{
		launch("Nimble");
		Thread running = view.gameThread;
		game.pause();
		// The thread is already dead when pause returns, so stop waits for it to end and then
		// clears gameThread.
		assertFalse(running.isAlive());
		assertNull(view.gameThread);
		int frames = display.framesShown();
		game.resume();
		// Resume starts a fresh thread, which posts new frames.
		assertTrue(view.gameThread.isAlive());
		waitFor("frames again", () -> display.framesShown() > frames);
	}
}
