/*
 * Checks the game's rules by writing GameView fields from the test thread and polling until the
 * game thread's updates reflect them. It covers difficulty, pipe colours and pipe speed by score
 * band, a forced highest random draw, speed per screen density, pipe collision, medals by score,
 * and BitmapFlipper's vertical flip.
 */
package com.galnoro.birdninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galnoro.flappybirdfinal.R;

import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the game rests on: difficulty, colours, speed, gem, collisions and medals.
 */
public class RulesTest extends GameTestBase
{
	/** Always draws the highest value, so every switch reaches its last case. */
	static class HighestRandom extends Random
	{
		/**
		 * Only nextInt(int) is replaced: nextInt(5) gives 4, and the other Random methods behave
		 * as usual.
		 */
		@Override
		public int nextInt(int bound)
		{
			return bound - 1;
		}
	}

	@Test
	public void difficultyAndPipeColoursFollowTheScoreBands()
	{
		launch("Nimble");
		// Each row holds a score, the difficulty expected for it, and the colour both pipes must
		// take.
		Object[][] bands = {{5, Difficulty.EXTREMELY_EASY, BirdColor.PURPLE}, {11, Difficulty.VERY_EASY, BirdColor.RED},
				{19, Difficulty.EASY, BirdColor.BLUE}, {28, Difficulty.MEDIUM, BirdColor.GREEN},
				{38, Difficulty.HARD, BirdColor.YELLOW}, {48, Difficulty.VERY_HARD, BirdColor.RED}};
		for (Object[] band : bands) {
			view.score = (Integer) band[0];
			waitFor("band of " + band[0], () -> view.difficulty == band[1]
					&& view.pipeOneColor == band[2] && view.pipeTwoColor == band[2]);
		}
		// From 80 to 120 the speed rises by one for every ten points, and 121 already gives 21.
		int[][] speeds = {{80, 16}, {90, 17}, {100, 18}, {110, 19}, {120, 20}, {121, 21}};
		for (int[] speed : speeds) {
			view.score = speed[0];
			waitFor("pipe speed at " + speed[0], () -> view.pipeSpeed == speed[1]);
		}
	}

	@Test
	public void aboveFortyEightTheVeryHardGapComes()
	{
		launch("Nimble");
		// The highest draw is forced because the score alone does not decide the gap above 48.
		view.random = new HighestRandom();
		view.score = 60;
		waitFor("very hard", () -> view.difficulty == Difficulty.VERY_HARD);
	}

	@Test
	public void returningGemTakesTheRandomColour()
	{
		launch("Nimble");
		view.random = new HighestRandom();
		view.gemTimer = 0;
		flap();
		waitFor("the gem back and one more update", () -> view.gemTimer > 1000 && view.gemTimer < 18000);
		// The highest draw picks the last case, which is the purple gem.
		assertSame(view.purpleGemBitmap, view.gem.getBitmap());
	}

	@Test
	public void pipeSpeedFollowsTheScreenWidth()
	{
		String[] densities = {"xxhdpi", "xhdpi", "hdpi"};
		// At 360 dp wide these densities make screens 1080, 720 and 540 px wide, which give speeds
		// 13, 12 and 10.
		float[] speeds = {13, 12, 10};
		for (int i = 0; i < densities.length; i++) {
			// The qualifiers are set before launch so that the new activity reads the new width.
			RuntimeEnvironment.setQualifiers("w360dp-h640dp-" + densities[i]);
			launch("Nimble");
			float speed = speeds[i];
			waitFor("speed " + speed, () -> display.framesShown() > 0 && view.pipeSpeed == speed);
			// Pausing here stops each thread before the next launch and leaves gameThread null, so
			// the @After pause skips the last launch.
			game.pause();
		}
	}

	@Test
	public void aPipeEndsTheRun()
	{
		launch("Nimble");
		// With -150 the bird flaps only when it drops below 150 px above the gap's top, so it
		// flies high and hits the upper pipe.
		fly(-150, () -> view.isGameOver);
		// The bird is still above the ground, so the pipe ended the run and the ground did not.
		assertTrue(view.birdY < view.groundY - view.birdHeight);
		waitFor("punch", () -> played(R.raw.punch));
	}

	@Test
	public void medalFollowsTheScore()
	{
		launch("Big");
		// Scores of 16, 26 and 36 map to copper, silver and gold.
		int[] scores = {16, 26, 36};
		Bitmap[] medals = {view.copperMedalBitmap, view.silverMedalBitmap, view.goldMedalBitmap};
		for (int i = 0; i < scores.length; i++) {
			view.score = scores[i];
			crash();
			assertTrue(shows(medals[i], view.scoreboardX + view.scoreboardWidth * 0.285f, view.scoreboardBaseY - 82));
			touchReplay();
			waitFor("a new run", () -> !view.isGameOver);
		}
	}

	@Test
	public void flipMirrorsTopToBottom()
	{
		// The pixel column is red on top and blue below; flipping it vertically swaps the two.
		Bitmap pipe = Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888);
		pipe.setPixel(0, 0, Color.RED);
		pipe.setPixel(0, 1, Color.BLUE);
		Bitmap flipped = BitmapFlipper.flip(pipe, "vertical");
		assertEquals(Color.BLUE, flipped.getPixel(0, 0));
		assertEquals(Color.RED, flipped.getPixel(0, 1));
	}
}
