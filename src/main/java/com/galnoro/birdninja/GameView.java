/*
 * A bird game drawn on a SurfaceView, with its own loop thread. start() launches run(), which sets
 * up paints, pipe positions and screen rectangles. It then repeats updateGame and drawFrame about
 * every 33 ms. updateGame moves the bird and pipes, checks collisions, scores passes and gems, and
 * picks the difficulty. drawFrame paints the ready screen, a playing frame, or the fall and
 * game-over screens. Touch events on the UI thread only set flags and the touch point, which the
 * loop reads on its next pass. After a death the loop polls handleButtonTouch to replay or return
 * to the menu. The static screenWidth, screenHeight and birdType must be set before the
 * constructor runs, because it computes the layout from them once.
 */
package com.galnoro.birdninja;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galnoro.flappybirdfinal.R;

import java.util.HashMap;
import java.util.Random;

/**
 * Implements Runnable so that start() can hand this view to a Thread whose run() does all updating
 * and drawing; the touch methods run on the UI thread and only write fields that run() reads.
 */
public class GameView extends SurfaceView implements View.OnTouchListener, Runnable
{

// sound variables
SoundPool soundPool;
/**
 * Maps the small sound keys declared below to the sample ids that SoundPool.load returned;
 * playSound and playSoundWithVolume look every sound up through this map.
 */
private HashMap<Integer, Integer> soundIds;

// audio variables
int soundReady         = 1;
/**
 * These keys, with soundReady above, are only keys into soundIds, not SoundPool ids; each must
 * stay distinct, or a later put replaces an earlier sound.
 */
int soundWing          = 2;
int soundPunch         = 3;
int soundGameOver      = 4;
int soundHiss          = 5;
int soundBell          = 6;
/**
 * Stream ids returned by play, kept so that the ready prompt can be paused on the first touch and
 * the game-over music paused or stopped later.
 */
int readyStream;
int gameOverStream;

// score variables
int bestScore, score;

// control variables
boolean isPaused;
boolean isResumed;
boolean isResetPending;

// drawing infrastructure
SurfaceHolder surfaceHolder;
Canvas        canvas;
Random        random;

// context
Context context;

// drawing and painting
Paint  bitmapPaint;
Paint  roadEdgePaint;
Paint  roadBottomEdgePaint;
Paint  groundPaint;
Paint  skyPaint;
static boolean isMuted;
/**
 * Must be set before a GameView is built: the constructor compares it with "Nimble" and "Big" to
 * choose the bird image, and all later bird sizes are read from that image.
 */
static String birdType;
// clip rectangles
Rect clipRectA;
Rect clipRectB;
Rect clipRectC;

// bird data
static float gapRatio = 0.15f;
/**
 * Pixels the bird drops in one update while it is not flapping; updateGame recomputes it from
 * speedLevel on every playing update.
 */
static float verticalSpeed = 0;
// conditional fields
boolean isReadyScreen;

Bitmap  birdCopyA, birdCopyB;

// base bitmaps for loading operation
Bitmap birdBitmap;
Bitmap yellowGemBitmap;
Bitmap redGemBitmap;
Bitmap greenGemBitmap;
Bitmap blueGemBitmap;
Bitmap orangeGemBitmap;
Bitmap purpleGemBitmap;

final int modeOne = 1;
final int modeTwo = 2;
final int modeThree = 3;
float                gameOverWidth;
Bitmap               scoreboardBitmap;
float                scoreboardWidth;
Bitmap               goldMedalBitmap;
Bitmap               copperMedalBitmap;
Bitmap               silverMedalBitmap;
Bitmap               noMedalBitmap;
Bitmap               menuButtonBitmap;
Bitmap               replayButtonBitmap;
float                menuButtonWidth;
Bitmap               readyBitmap;
float   readyImageWidth;
Bitmap blackWhiteBirdBitmap;
float  blackWhiteBirdWidth;
float   birdWidth;
Bitmap  roadBitmap;
float   roadWidth;
Bitmap cloudBitmap;
float  cloudWidth;


/*
 * pipe bitmaps
 */

Bitmap redPipeBitmap;
Bitmap greenPipeBitmap;
Bitmap bluePipeBitmap;
Bitmap yellowPipeBitmap;

Bitmap flippedRedPipeBitmap;
Bitmap flippedGreenPipeBitmap;
Bitmap flippedBluePipeBitmap;
Bitmap flippedYellowPipeBitmap;

Bitmap purplePipeBitmap;
Bitmap flippedPurplePipeBitmap;
float                redPipeWidth;
Bitmap				 redPipeOneBitmap;
Bitmap               redPipeOneFlippedBitmap;
float				redPipeOneFlippedWidth;
Bitmap redPipeTwoBitmap;
Bitmap                 redPipeTwoFlippedBitmap;
float	 		  redPipeTwoWidth;
float                 redPipeTwoFlippedWidth;
Bitmap	middlePipeBitmap;
float 				middlePipeWidth;

/*
 * other animation graphics
 */
// digit font
Bitmap digit0Bitmap;
Bitmap digit1Bitmap;
Bitmap digit2Bitmap;
Bitmap digit3Bitmap;
Bitmap digit4Bitmap;
Bitmap digit5Bitmap;
Bitmap digit6Bitmap;
Bitmap digit7Bitmap;
Bitmap digit8Bitmap;
Bitmap digit9Bitmap;


float  gemSize;

// main game management
volatile boolean isRunning = false;

boolean isFlapping = false;
boolean isTouching = false;
boolean isTouchReleased;
boolean isPlaying;
boolean isGameOver;
boolean gameEnded = false;
boolean needsRedraw = true;
/**
 * Horizontal pixels the pipes move per update and the road per drawn frame; it starts at 13, and
 * adjustSpeed, resetGame (15) and the score bands above 48 (16 to 21) overwrite it.
 */
float  pipeSpeed = 13f;
/**
 * Left edge of the road tile; it moves left by pipeSpeed per drawn frame and restarts at 0 past
 * -screenWidth. adjustSpeed also stores its speed value here as a starting offset.
 */
float roadX = 13f;
/**
 * Upward pixels subtracted from birdY in the current update, set by the flap cases in updateGame.
 */
float  flapRise;
/**
 * Grows the flap rise; resetFlapFrames sets it to 4 and the second flap update raises it to 5.
 */
int    flapFrames;
/**
 * True from the first update of a flap until the update that restores the slow fall; together with
 * isFlapping it picks one of the four physics cases in updateGame.
 */
boolean wasReset = false;
boolean isStarted;
boolean isFirstRun;
/**
 * Grows by one on each falling update; verticalSpeed is 0.115 times its square, so the fall speeds
 * up.
 */
int     speedLevel = 2;

/**
 * Both sizes are static and read by the constructor, so they must hold the real surface size
 * before a GameView is created.
 */
static float screenHeight;
static float screenWidth;
float groundY;
float centerX;
float birdY;
// offset parameters
float gapOffsetExtremelyEasy;
float gapOffsetVeryEasy;
float gapOffsetEasy;
float gapOffsetMedium;
float gapOffsetHard;
float gapOffsetVeryHard;
// pipe data
float pipeOneX;
float pipeTwoX;
float pipeOneGapY;
float pipeTwoGapY;
float        pipeSpacing;
int          randomIndex;
// timing data
long frameStartTime = System.currentTimeMillis();
long elapsedTime = 0;
long frameTime;
long sleepTime = 0;
/**
 * Extra updates run in the current loop pass to make up for a slow frame, at most 5.
 */
long catchUpFrames;

float scrollTarget;
float speedFactor;

float titleY;
float gameOverY;
float scoreboardBaseY;
float replayButtonX;
float backButtonX;
float scoreboardX;
float replayButtonY;
float birdX;
float backButtonY;

// game object management
Bitmap gameOverBitmap;
float  gameOverHeight;

// background layout fields
float          digitScale;
float          digitSpacing;
// background sprites
Rect           skyRect;
Rect           groundRect;
Rect           backgroundRect;

/**
 * Grows by 40 per rotateDifficulty call and is reset only inside it, so its value carries over
 * between score bands and between games.
 */
int difficultyTimer = 0;
float cooldownA, cooldownB, cooldownC, cooldownD;


float menuButtonHeight;
float scoreboardHeight;
// pipe data

float  scoreY;
float middlePipeHeight;
float readyImageHeight;
float redPipeHeight;
float redPipeOneFlippedHeight;
float redPipeTwoHeight;
float redPipeTwoFlippedHeight;


float digitHeight;
float blackWhiteBirdHeight;
float digitWidth;
float birdHeight;
float cloudHeight;
float roadHeight;

Thread gameThread = null;
Bonus bonusLife = new Bonus(30.0f, 13.0f, 100.0f);
Bonus bonusTime = new Bonus(25.0f, 11.0f, 100.0f);

float touchX = 0;
float touchY = 0;
int bonusCount = 0;
float speedMultiplier = 1f;

Sprite gem;
/**
 * Counts down by 33.35 in each update where the bird is clear of the gem; below zero the gem
 * reappears and this restarts at 18000.
 */
float gemTimer = 1000;
boolean gemVisible;
/**
 * Lets a gem's two points be added only once per appearance.
 */
boolean gemActive = true;
/**
 * Null until the first updateDifficulty call; while null, both lower-pipe getters return 0.
 */
Difficulty difficulty;
BirdColor pipeOneColor = BirdColor.RED;
BirdColor pipeTwoColor = BirdColor.GREEN;
/**
 * Constructor GameView
 * @param context
 */
GameView(Context context)
{
	// Everything below reads the static screenWidth, screenHeight, birdType and gapRatio, so those
	// must be set first; these layout fields are computed once here.
	super(context);
	// load the sound effects
	soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	soundIds = new HashMap<>();
	soundIds.put(soundBell, soundPool.load(context, R.raw.bellsound, 1));
	soundIds.put(soundWing, soundPool.load(context, R.raw.wingflap, 1));
	soundIds.put(soundHiss, soundPool.load(context, R.raw.hiss, 1));
	soundIds.put(soundGameOver, soundPool.load(context, R.raw.gameover, 1));
	soundIds.put(soundReady, soundPool.load(context, R.raw.areyouready, 1));
	soundIds.put(soundPunch, soundPool.load(context, R.raw.punch, 1));

	this.context = context;

	// initialize values
	bestScore = 0;
	score = 0;
	isPaused = false;
	isResumed = false;
	// initialize objects
	surfaceHolder = getHolder();
	random = new Random();

	bitmapPaint = new Paint();
	roadEdgePaint = new Paint();
	roadBottomEdgePaint = new Paint();
	groundPaint = new Paint();
	skyPaint = new Paint();

	// clip rect
	clipRectA = new Rect();
	// clipRectB and clipRectC refer to the same Rect object as clipRectA, so a change through any
	// of them shows in all three.
	clipRectB = clipRectA;
	clipRectC = clipRectA;

	// conditional fields
	isReadyScreen = true;

   
	// birdType must be non-null and one of these two names, since birdBitmap's width and height
	// are read further down.
	if(birdType.equals("Nimble"))
	birdBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nimble);
	else if(birdType.equals("Big"))
	birdBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.big);
	
	yellowGemBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellowgem);
	redGemBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.redgem);
	greenGemBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.greengem);
	blueGemBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bluegem);
	orangeGemBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orangegem);
	purpleGemBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.purplegem);
	gem = new Sprite(yellowGemBitmap);
	// digit font
	digit0Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.number0);
	digit1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.number1);
	digit2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.number2);
	digit3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.number3);
	digit4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.number4);
	digit5Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.number5);
	digit6Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.number6);
	digit7Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.number7);
	digit8Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.number8);
	digit9Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.number9);
	readyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ready);
	gameOverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gameover);
	scoreboardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scoreboard);
	goldMedalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.goldmedal);
	copperMedalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coppermedal);
	silverMedalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.silvermedal);
	noMedalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nomedal);
	menuButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playbutton);
	replayButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.replay);
	menuButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back2main);
	roadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.road);
	blackWhiteBirdBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blackwhitebird);
	cloudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud);
	redPipeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.redpipe_pixelated);  
	greenPipeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.greenpipe_pixelated);  
	bluePipeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bluepipe_pixelated);  
	yellowPipeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellowpipe_pixelated);
	purplePipeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.purplepipe_pixelated);
	// The flipped pipes are separate bitmaps made once here, so drawing a lower pipe needs no
	// transform per frame.
	flippedRedPipeBitmap = flipVertical(redPipeBitmap);
	flippedGreenPipeBitmap = flipVertical(greenPipeBitmap);
	flippedBluePipeBitmap = flipVertical(bluePipeBitmap);
	flippedYellowPipeBitmap = flipVertical(yellowPipeBitmap);
	flippedPurplePipeBitmap = flipVertical(purplePipeBitmap);
	// These red copies give the sizes and collision boxes used in updateGame, whatever colour the
	// pipes are drawn in.
	redPipeOneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.redpipe_pixelated);
	redPipeOneFlippedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.redpipe_pixelated);
	redPipeOneFlippedBitmap = flipVertical(redPipeOneFlippedBitmap);
	redPipeTwoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.redpipe_pixelated);
	redPipeTwoFlippedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.redpipe_pixelated);
	redPipeTwoFlippedBitmap = flipVertical(redPipeTwoFlippedBitmap);
	middlePipeBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.middlepipe);
	// End of Loading Bitmaps
	flapRise = 0;

	centerX = screenWidth / 2;
	digitScale = 0.4f;

	// Distance from a gap line to the top of the lower pipe for each difficulty; on a 1920 px tall
	// screen the extremely easy offset is 652.8 px and the very hard one 249.6 px.
	gapOffsetExtremelyEasy = 0.34f*screenHeight;
	gapOffsetVeryEasy = 0.29f*screenHeight;
	gapOffsetEasy = 0.22f*screenHeight;
	gapOffsetMedium = 0.16f*screenHeight;
	gapOffsetHard = 0.15f*screenHeight;
	gapOffsetVeryHard = 0.13f*screenHeight;

	digitSpacing = 0.04f * screenWidth;

	// layout positions relative to the screen size
	titleY = 0.12f*screenHeight + gapRatio*screenHeight;
	// Each y position adds gapRatio*screenHeight, moving the layout down by 15% of the height; at
	// 1920 px, scoreY is 288 - 130 = 158 and groundY below is 0.77 * 1920 = 1478.4.
	scoreY = gapRatio*screenHeight - 130;
	gameOverY = 0.16f*screenHeight + gapRatio*screenHeight;
	// birdY is assigned again a few lines down, so what this line leaves behind is
	// scoreboardBaseY.
	birdY = scoreboardBaseY = 0.36f*screenHeight + gapRatio*screenHeight;
	backButtonX = 0.13f*screenWidth;
	replayButtonX = 0.6f*screenWidth;
	backButtonY = replayButtonY = 0.54f*screenHeight + gapRatio*screenHeight;
	// On a 1080 px wide screen the bird's left edge is at 230.04 px and stays there; only birdY
	// changes in play.
	birdX = 0.213f*screenWidth;
	birdY = 0.34f*screenHeight + gapRatio*screenHeight;
	groundY = 0.62f*screenHeight + gapRatio*screenHeight;
	isTouchReleased = false; // touch down then touch up
	isPlaying = false;
	isGameOver = false;
  	// Sizes are cached as floats for the layout, drawing and collision math that follows.
  	gameOverWidth = gameOverBitmap.getWidth();
	scoreboardWidth = scoreboardBitmap.getWidth();
	scoreboardX = centerX - scoreboardWidth / 2;
	menuButtonWidth = menuButtonBitmap.getWidth();
	readyImageWidth = readyBitmap.getWidth();
	blackWhiteBirdWidth = blackWhiteBirdBitmap.getWidth();
	birdWidth = birdBitmap.getWidth();
	roadWidth = roadBitmap.getWidth();
	cloudWidth = cloudBitmap.getWidth();
	redPipeWidth = redPipeOneBitmap.getWidth();  
	redPipeOneFlippedWidth = redPipeOneFlippedBitmap.getWidth();
	redPipeTwoWidth = redPipeTwoBitmap.getWidth();
	redPipeTwoFlippedWidth = redPipeTwoFlippedBitmap.getWidth();
	middlePipeWidth = middlePipeBitmap.getWidth();

	digitWidth = digit0Bitmap.getWidth();
	gemSize = yellowGemBitmap.getWidth();
	// bitmap heights
	gameOverHeight = gameOverBitmap.getHeight();
	scoreboardHeight = scoreboardBitmap.getHeight();
	menuButtonHeight = menuButtonBitmap.getHeight();
	readyImageHeight = readyBitmap.getHeight();
	blackWhiteBirdHeight = blackWhiteBirdBitmap.getHeight();
	birdHeight = birdBitmap.getHeight();
	roadHeight = roadBitmap.getHeight();
	cloudHeight = cloudBitmap.getHeight();
	redPipeHeight = redPipeOneBitmap.getHeight();
	redPipeOneFlippedHeight = redPipeOneFlippedBitmap.getHeight();
	redPipeTwoHeight = redPipeTwoBitmap.getHeight();
	redPipeTwoFlippedHeight = redPipeTwoFlippedBitmap.getHeight();
	middlePipeHeight = middlePipeBitmap.getHeight();
	digitHeight = digit0Bitmap.getHeight();
	gemSize = yellowGemBitmap.getHeight();

}

   /**
    * Moves pipe one to just inside the right edge with a new gap; updateGame calls this once the
    * pipe has fully left on the left.
    */
   private void resetPipeOne()
   {
      pipeOneX = screenWidth - 1f;
      randomizePipeOneGap();
   }


   private void resetPipeTwo()
   {
      pipeTwoX = screenWidth - 1f;
      randomizePipeTwoGap();
   }

   private void resetBirdY()
   {
      // Same start height as in the constructor, 0.49 of the screen height: 940.8 px on a 1920 px
      // screen.
      birdY = 0.34f*screenHeight + gapRatio*screenHeight;
   }

   /**
    * Draws the waiting screen shown before the first touch.
    */
   private void drawReadyScreen()
   {
	  // Nothing is drawn while a touch is pending or play has begun; drawFrame still locks and
	  // posts the canvas in that case.
	  if (!isTouching && !isPlaying)
      {
	     canvas.drawRect(backgroundRect, skyPaint);
	     drawScore(score, centerX
	           - digitWidth / 2,
	           scoreY, false);
	     canvas.drawBitmap(readyBitmap, centerX 
	           - readyImageWidth / 2, titleY, bitmapPaint);
	     canvas.drawBitmap(cloudBitmap, 0, groundY - cloudHeight, bitmapPaint);
	     drawBird();
	     // The black-and-white bird sits 40% of the way from the bird down to the ground: with
	     // birdY 940.8 and groundY 1478.4 its top is at 940.8 + 537.6 * 0.4 = 1155.84.
	     canvas.drawBitmap(blackWhiteBirdBitmap, birdX 
	           - blackWhiteBirdWidth / 2 + birdWidth / 2, birdY + (groundY - birdY)*0.4f, bitmapPaint);
	     // draw road
	     Log.d("road", String.valueOf(roadX));
	     drawScrollingRoad();
      }
   }
   
/**
 * Besides drawing, this moves roadX by pipeSpeed, so the road advances once per drawn frame, not
 * per update; the catch-up updates in run() move the pipes but not the road.
 */
private void drawScrollingRoad() {
	canvas.drawRect(groundRect, groundPaint);
    canvas.drawLine(0,groundY-8,screenWidth,groundY-8,roadEdgePaint);
    canvas.drawLine(0,groundY+roadHeight+8,screenWidth,groundY+roadHeight+8,roadBottomEdgePaint);
	 roadX -= pipeSpeed;
	    // From 0 with pipeSpeed 13 on a 1080 px screen, roadX is -1079 after 83 draws and still
	    // drawn, and -1092 after 84, which sets it back to 0.
	    if(roadX > 0-screenWidth)
	    	canvas.drawBitmap(roadBitmap, roadX, groundY, bitmapPaint);
	    else
	    	roadX = 0f;
	
}
   
   

   /**
    * Handles touches on the replay and back-to-main buttons of the game over screen.
    */
   private void handleButtonTouch()
   {
      /* touched replay */
      if (touchX > replayButtonX && touchX < replayButtonX + replayButtonBitmap.getWidth() && touchY > getReplayButtonTop()
            && touchY < getReplayButtonTop() + replayButtonBitmap.getHeight())
      {
         // reset game here
         Log.d("touch", " by Robin");
         // run() calls this on every pass while gameEnded is true, with the last touch point;
         // touchX and touchY were zeroed at death, so only a later touch can land on a button.
         // resetGame clears gameEnded, which ends these checks.
         resetGame();
         // Must follow resetGame, which sets pipeSpeed to 15; on screens narrower than 1075 px
         // adjustSpeed lowers it to 12 or 10.
         adjustSpeed();
         // Stops the game-over music that drawFrame started, then plays the hiss at double rate.
         soundPool.stop(gameOverStream);
         playSound(soundHiss, 2.0f);
         
         // The first replay after start only clears isFirstRun. On later replays, a score above
         // 999 sets isFirstRun again, and a score above 100 sets speedLevel to score%100+3; for
         // example, 123 gives 26. Then the new run starts from a score of 0.
         if(isFirstRun == true)
            isFirstRun = false;
         else
         {
        	 if(score > 999)
        	 {
        		 score = 0;
        		 isFirstRun = true;
        	 }
        	 else if(score > 100)
        	 speedLevel = score%100+3;
         }
         // The score is cleared after the branch above so that those checks still see the finished
         // run's score.
         score = 0;
      }

      /* touched back to main */
      if (touchX > backButtonX && touchX < backButtonX + menuButtonWidth && touchY > getMenuButtonTop()
            && touchY < getMenuButtonTop() + menuButtonHeight)
      {
         soundPool.stop(gameOverStream);
         playSound(soundHiss, 2.0f);
         // Clearing the touch point stops this branch from firing again on the next loop pass; the
         // context must be an Activity, since it is cast to one to finish it.
         touchX = touchY = 0;
         // launch back to main activity
         context.startActivity(new Intent(context, Main.class));
         ((Activity)context).finish();
      }
   }

   /**
    * Draws the game over screen with scoreboard and buttons.
    */
   private void drawGameOverScreen()
   {
      // The dead bird is drawn tilted 70 degrees; rotateBitmap makes a new bitmap on each call.
      Bitmap birdStatic = rotateBitmap(birdBitmap, 70f);

      // Locks a new canvas and leaves it locked for drawFrame to post, which is why
      // animateFallToGround must already have posted all of its own canvases.
      canvas = surfaceHolder.lockCanvas();
      canvas.drawARGB(255, 0, 250, 250);
      canvas.drawBitmap(cloudBitmap, 0, groundY - cloudHeight, bitmapPaint);
      drawPipes(pipeOneColor,pipeTwoColor);
      drawFlippedPipes(pipeOneColor,pipeTwoColor);
	 drawScoreboard();
      canvas.drawBitmap(gameOverBitmap, centerX - gameOverWidth / 2,
            gameOverY - gameOverHeight/2, bitmapPaint);
      // Same resting place as the last frame of the fall animation, so the bird does not jump
      // between the two screens.
      canvas.drawBitmap(birdStatic, birdX + 12, groundY - birdHeight,
            bitmapPaint);
      
      canvas.drawBitmap(menuButtonBitmap, backButtonX, getMenuButtonTop(), bitmapPaint);
      canvas.drawBitmap(replayButtonBitmap, replayButtonX, getReplayButtonTop(), bitmapPaint);
      canvas.drawRect(groundRect, groundPaint);
      canvas.drawBitmap(roadBitmap, 0f, groundY, bitmapPaint);
      canvas.drawLine(0,groundY-8,screenWidth,groundY-8,roadEdgePaint);
   }

   /**
    * Animates the dead bird dropping to the ground in a loop with no sleep, one lock, draw and
    * post per step, and always returns true. It expects drawFrame to have locked the canvas, posts
    * that one first, and ends with its last canvas posted.
    */
   private boolean animateFallToGround()
   {
      // dy is the drop below birdY for the current step: 2 for the first, then the squares 4, 9,
      // 16, ... as speed counts up from 2.
      int dy = 2;
      int speed = 1; // 1*1, 2*2, 3*3, ... , n*n
      Bitmap birdFalling = rotateBitmap(birdBitmap, 70f);

      surfaceHolder.unlockCanvasAndPost(canvas);

      while (true)
      {
         canvas = surfaceHolder.lockCanvas();
         canvas.drawRect(backgroundRect, skyPaint);
         canvas.drawBitmap(cloudBitmap, 0, groundY - cloudHeight, bitmapPaint);
         drawPipes(pipeOneColor,pipeTwoColor);
         drawFlippedPipes(pipeOneColor,pipeTwoColor);
         drawScore(score, centerX - digitWidth / 2, scoreY, false);
         canvas.drawRect(groundRect, groundPaint);
         // Stops at the first step whose drop reaches the gap to the ground; with a 537 px gap the
         // drops 2, 4, 9, ..., 529 are drawn and 576 breaks out, with that canvas still locked.
         if (dy >= (int) (groundY - birdY))
            break;

         speed = speed + 1;
         canvas.drawBitmap(birdFalling, birdX + 12, dy + birdY, bitmapPaint);
         // draw road
         drawGroundLine();
         canvas.drawRect(groundRect, groundPaint);
         drawRoadTile();
         surfaceHolder.unlockCanvasAndPost(canvas);
         dy = speed * speed;
      }

      // Finishes on the canvas the loop left locked, with the bird resting on the ground, and
      // posts it.
      canvas.drawBitmap(birdFalling, birdX + 12, groundY
            - birdBitmap.getHeight(), bitmapPaint);
      // draw road
      drawGroundLine();
      canvas.drawRect(groundRect, groundPaint);
      drawRoadTile();
      surfaceHolder.unlockCanvasAndPost(canvas);
      return true;
   }

   /*
    * *************************************************** GENERAL PURPOSE METHODS
    */

   /**
    * Plays a sound at the current music stream volume.
    *
    * @param soundIndex
    *           key of the sound in the sound map
    * @param withRate
    *           playback rate
    * @return stream id
    */
   private int playSound(int soundIndex, float withRate)
   {
      // Scales playback by the current music volume over its maximum; at 7 of 15 both channels
      // play at about 0.467.
      AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
      float volumeFactor = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      return soundPool.play(soundIds.get(soundIndex), volumeFactor, volumeFactor, 1, 0,
            withRate);
   }

   /**
    * 
    * @param soundIndex
    * @param withRate
    * @param volumeFactor
    *           [0, 1]
    * @return stream id
    */
   private int playSoundWithVolume(int soundIndex, float withRate, float volumeFactor)
   {
      // Uses the given factor directly for both channels, without playSound's scaling by stream
      // volume.
      return soundPool.play(soundIds.get(soundIndex), volumeFactor, volumeFactor, 1, 0,
            withRate);
   }

private Bitmap flipVertical(Bitmap src)
   {
      return BitmapFlipper.flip(src, "vertical");
   }

   /**
    * 
    * @param src
    * @param degrees
    *           rotation angle
    * @return rotated copy
    */
   private Bitmap rotateBitmap(Bitmap src, float degrees)
   {
      // create a matrix object
      Matrix matrix = new Matrix();
      // rotate by the given degrees
      matrix.postRotate(degrees);
      // create a new bitmap from the original using the matrix to transform
      return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
            matrix, true);
   }



   /**
    * Chooses a random pipe color.
    */
   private BirdColor pickRandomColor(boolean isPlaying)
   {
      // nextInt(5) gives 0 to 4, one case per pipe colour, so the green fallback is reached only
      // when isPlaying is false.
      if (isPlaying == true)
      {
         randomIndex = random.nextInt(5);
         if (randomIndex == 0)
            return BirdColor.RED;
         else if (randomIndex == 1)
            return BirdColor.GREEN;
         else if (randomIndex == 2)
            return BirdColor.BLUE;
         else if (randomIndex == 3)
            return BirdColor.YELLOW;
         else if (randomIndex == 4)
            return BirdColor.PURPLE;

      }
      return BirdColor.GREEN;
   }

   /**
    * Matches the colour name without regard to case; any other name, such as the "error" from
    * randomColorName(false), gives a yellow gem.
    */
   private Sprite createGem(String name) {
	   if ("yellow".equalsIgnoreCase(name)) {
		   return new Sprite(yellowGemBitmap);
	   }
	   else if ("red".equalsIgnoreCase(name)) {
		   return new Sprite(redGemBitmap);
	   }
	   else if ("green".equalsIgnoreCase(name)) {
		   return new Sprite(greenGemBitmap);
	   }
	   else if ("blue".equalsIgnoreCase(name)) {
		   return new Sprite(blueGemBitmap);
	   }
	   else if ("orange".equalsIgnoreCase(name)) {
		   return new Sprite(orangeGemBitmap);
	   }
	   else if ("purple".equalsIgnoreCase(name)) {
		   return new Sprite(purpleGemBitmap);
	   }
	   return new Sprite(yellowGemBitmap);

	
}

/**
    * @param amount points to add to the score
    */
private void addScore(int amount) {
       score += amount;
   }
   
   /**
    * Calculates where on the surface to draw the digits of a score.
    */
private void drawScore(int score, float xPixel, float yPixel, boolean shiftScore) {
       // Splits the score by its decimal length; scores of four or more digits match no branch and
       // draw nothing.
       String scoreTemp = String.valueOf(score);
       if (scoreTemp.length() == 1) {
           drawDigit(score, xPixel, yPixel, shiftScore);
       }
       else if (scoreTemp.length() == 2) {
           int tensDigit = score / 10;
           int onesDigit = score % 10;
           // Unshifted, the ones digit goes half a spacing right of xPixel and the tens digit one
           // scaled digit width plus half a spacing left: with 43.2 px spacing and a 24 px scaled
           // width, at x+21.6 and x-45.6.
           Bitmap bitmapScaled = scaleBitmap(digit6Bitmap, digitScale);
           if(shiftScore == false)
           {
        	   drawDigit(onesDigit, xPixel + digitSpacing/2, yPixel, shiftScore);
        	   drawDigit(tensDigit, xPixel-bitmapScaled.getWidth()-digitSpacing/2, yPixel, shiftScore);
           }
           else
           {
           drawDigit(onesDigit, xPixel + digitSpacing / 2, yPixel, shiftScore);
           drawDigit(tensDigit, xPixel - digitSpacing / 2, yPixel, shiftScore);
           }
       }
	   else if (scoreTemp.length() == 3) {
	
		int hundredsDigit = score / 100;
		 int tensDigit = (score / 10)%10;
           int onesDigit = score % 10;
           scaleBitmap(digit6Bitmap, digitScale);
           if(shiftScore == false)
           {
        	   // Unshifted, three digits sit one digitWidth apart with the tens digit at xPixel.
        	   drawDigit(onesDigit, xPixel + digitWidth, yPixel, shiftScore);
			   drawDigit(tensDigit, xPixel, yPixel, shiftScore);
        	   drawDigit(hundredsDigit, xPixel-digitWidth, yPixel, shiftScore);
           }
           else
           {
           // On the scoreboard the digits sit one spacing apart, and drawDigit adds another 20 px
           // to each.
           drawDigit(onesDigit, xPixel + digitSpacing / 2+20, yPixel, shiftScore);
		   drawDigit(tensDigit, xPixel - digitSpacing / 2+20, yPixel, shiftScore);
          drawDigit(hundredsDigit, xPixel - 1.5f*digitSpacing+20, yPixel, shiftScore);
           }
       }
   }

/**
    * Draws the bird at its current position; the other parameters are ignored.
    */

   private void drawBirdBitmap(Bitmap what, int shiftX, int shiftY) {
      canvas.drawBitmap(birdBitmap, birdX, birdY, bitmapPaint);
   }
   
   private void drawPipes(BirdColor pipeOneColor, BirdColor pipeTwoColor)
   {
       // Upper pipes end exactly at the gap line, because their y is the gap y minus the pipe
       // height.
       canvas.drawBitmap(getPipeBitmap(pipeOneColor), pipeOneX, getUpperPipeOneY(), bitmapPaint);
       canvas.drawBitmap(getPipeBitmap(pipeTwoColor), pipeTwoX, getUpperPipeTwoY(), bitmapPaint);
   }

/**
    * Determines whether the input bitmap at the given position intersects the bird.
    * 
    * @param b
    *           input bitmap in question
    * @return true when they intersect
    */
private boolean isBitmapOverlapping(Bitmap b, float x, float y) {
	   // Both boxes are axis-aligned bounding rectangles with coordinates cut to int, so
	   // transparent corners of the images count as hits.
	   Rect birdRect = new Rect((int) birdX, (int) birdY, (int) (birdX + birdWidth),
			   (int) (birdY + birdHeight));
	   
       Rect pipeRect = new Rect((int)x, (int)y, (int)x + b.getWidth(),(int) y + b.getHeight());
       
       // Rect.intersect also shrinks birdRect to the overlap; both rectangles are local, so only
       // the boolean matters.
       return birdRect.intersect(pipeRect);
   }

   /**
    * @return a copy of the bitmap scaled by the given factor
    */
private static Bitmap scaleBitmap(Bitmap src, float scaleFactor)
   {
      // A factor of 0.4 on a 60 x 80 px image gives a 24 x 32 px ARGB_8888 bitmap; sizes are cut
      // to int, and createBitmap throws if one becomes 0.
      Bitmap dstBmp = Bitmap.createBitmap((int)(src.getWidth() * scaleFactor),
            (int)(src.getHeight() * scaleFactor), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(dstBmp);
      Matrix matrix = new Matrix();
      matrix.setScale(scaleFactor, scaleFactor);
      Paint paint = new Paint();
      canvas.drawBitmap(src, matrix, paint);
      return dstBmp;
   }

	private Bitmap getPipeBitmap(BirdColor color) {
	    Bitmap pipeBitmap;
	    switch (color) {
	    case RED:
	        pipeBitmap = redPipeBitmap;
	        break;
	    case GREEN:
	        pipeBitmap = greenPipeBitmap;
	        break;
	    case BLUE:
	        pipeBitmap = bluePipeBitmap;
	        break;
	    case YELLOW:
	        pipeBitmap = yellowPipeBitmap;
	        break;
	    case PURPLE:
	        pipeBitmap = purplePipeBitmap;
	        break;
	    default:
	        pipeBitmap = redPipeBitmap;
	        break;
	}
	return pipeBitmap;
	}
	
	private Bitmap getFlippedPipeBitmap(BirdColor color) {
	    Bitmap pipeBitmap;
	    switch (color) {
	    case RED:
	        pipeBitmap = flippedRedPipeBitmap;
	        break;
	    case GREEN:
	        pipeBitmap = flippedGreenPipeBitmap;
	        break;
	    case BLUE:
	        pipeBitmap = flippedBluePipeBitmap;
	        break;
	    case YELLOW:
	        pipeBitmap = flippedYellowPipeBitmap;
	        break;
	    case PURPLE:
	        pipeBitmap = flippedPurplePipeBitmap;
	        break;
	    default:
	        pipeBitmap = redPipeBitmap;
	        break;
	}
	return pipeBitmap;
	}

private String randomColorName(boolean isPlaying)
   {
      if (isPlaying == true)
      {
         // nextInt(6) gives 0 to 5, one name each; orange is among them, although only gems come
         // in orange.
         randomIndex = random.nextInt(6);
         if (randomIndex == 0)
            return "red";
         else if (randomIndex == 1)
            return "green";
         else if (randomIndex == 2)
            return "blue";
         else if (randomIndex == 3)
            return "yellow";
         else if (randomIndex == 4)
            return "orange";
         else if(randomIndex == 5)
        	 return "purple";
      }
      return "error";
   }

/**
    * Helper method to handle drawing the digit requested.
    *
    * @param value
    * @param xPixel From the left side of the screen.
    * @param yPixel From the top side of the screen.
    */
private void drawDigit(int value, float xPixel, float yPixel, boolean shouldShift) {
       // Only values 0 to 9 draw; with shouldShift the digit is scaled by digitScale (0.4) and
       // moved 20 px right, which gives the scoreboard its smaller numbers.
       if (String.valueOf(value).length() == 1) {
           if (value == 0)  if(shouldShift == true)  canvas.drawBitmap(scaleBitmap(digit0Bitmap, digitScale), xPixel + 20, yPixel,bitmapPaint); else canvas.drawBitmap(digit0Bitmap, xPixel, yPixel, bitmapPaint);
           else if (value == 1) if(shouldShift == true)  canvas.drawBitmap(scaleBitmap(digit1Bitmap, digitScale), xPixel + 20, yPixel,bitmapPaint); else  canvas.drawBitmap(digit1Bitmap, xPixel, yPixel, bitmapPaint);
           else if (value == 2)  if(shouldShift == true)  canvas.drawBitmap(scaleBitmap(digit2Bitmap, digitScale), xPixel + 20, yPixel,bitmapPaint); else  canvas.drawBitmap(digit2Bitmap, xPixel, yPixel, bitmapPaint);
           else if (value == 3) if(shouldShift == true)  canvas.drawBitmap(scaleBitmap(digit3Bitmap, digitScale), xPixel + 20, yPixel,bitmapPaint); else  canvas.drawBitmap(digit3Bitmap, xPixel, yPixel, bitmapPaint);
           else if (value == 4)  if(shouldShift == true)  canvas.drawBitmap(scaleBitmap(digit4Bitmap, digitScale), xPixel + 20, yPixel,bitmapPaint); else  canvas.drawBitmap(digit4Bitmap, xPixel, yPixel, bitmapPaint);
           else if (value == 5)  if(shouldShift == true)  canvas.drawBitmap(scaleBitmap(digit5Bitmap, digitScale), xPixel + 20, yPixel,bitmapPaint); else  canvas.drawBitmap(digit5Bitmap, xPixel, yPixel, bitmapPaint);
           else if (value == 6)  if(shouldShift == true)  canvas.drawBitmap(scaleBitmap(digit6Bitmap, digitScale), xPixel + 20, yPixel,bitmapPaint); else  canvas.drawBitmap(digit6Bitmap, xPixel, yPixel, bitmapPaint);
           else if (value == 7)  if(shouldShift == true)  canvas.drawBitmap(scaleBitmap(digit7Bitmap, digitScale), xPixel + 20, yPixel,bitmapPaint); else  canvas.drawBitmap(digit7Bitmap, xPixel, yPixel, bitmapPaint);
           else if (value == 8)  if(shouldShift == true)  canvas.drawBitmap(scaleBitmap(digit8Bitmap, digitScale), xPixel + 20, yPixel,bitmapPaint); else  canvas.drawBitmap(digit8Bitmap, xPixel, yPixel, bitmapPaint);
           else if (value == 9)  if(shouldShift == true)  canvas.drawBitmap(scaleBitmap(digit9Bitmap, digitScale), xPixel + 20, yPixel,bitmapPaint); else  canvas.drawBitmap(digit9Bitmap, xPixel, yPixel, bitmapPaint);
       }
   }

/**
    * Paints the flipped pipe pair at the gap positions.
    */
private void drawFlippedPipes(BirdColor pipeOneColor, BirdColor pipeTwoColor) {
	   // The lower pipe y depends on the current difficulty, so a difficulty change resizes the
	   // gaps of pipes already on screen.
	   canvas.drawBitmap(getFlippedPipeBitmap(pipeOneColor), pipeOneX, getLowerPipeOneY(), bitmapPaint);
       canvas.drawBitmap(getFlippedPipeBitmap(pipeTwoColor), pipeTwoX, getLowerPipeTwoY(), bitmapPaint);
	   }

   /*
    * ************************************* GAME DRAWING CALL METHODS
    */

   /**
    * Advances the game state by one frame.
    */
   private void updateGame()
   {
	  // The difficulty and gem position are updated before the isPlaying check, so pipe colours
	  // and gap sizes follow the score on the ready screen too.
	  updateDifficulty();
	  // The gem sits 250 px above the top of pipe one's lower half, centred on that pipe's width.
	  gem.setPosition(pipeOneX+(redPipeOneFlippedWidth/2)-gemSize/2, getLowerPipeOneY()-250);
      if (!isPlaying)
      {
         return;
      }
      
		scrollTarget = birdY;
		// A pending touch becomes one flap; clearing isTouching makes one press give one flap.
		if (isTouching)
		{
			isFlapping = true;
			isTouching = false;
		}

		// The four cases form a cycle per touch. A flap first takes the last case (rise
		// 0.125*4*4*15 = 30 px), then the third (flapFrames 5, rise 46.875 px, isFlapping
		// cleared), then the second (fall 0.115*2*2 = 0.46 px, wasReset cleared); after that the
		// first case raises speedLevel each update, so 3 gives 1.035 px and 4 gives 1.84 px.
		if (!isFlapping && !wasReset)
		{
			speedMultiplier = ++speedLevel;
			verticalSpeed = 0.115f * speedMultiplier * speedMultiplier;
			flapRise = 0;
		} else if (!isFlapping && wasReset)
		{
			speedLevel = 2;
			speedMultiplier = speedLevel;
			verticalSpeed = 0.115f * speedMultiplier * speedMultiplier;
			wasReset = isFlapping;
			flapRise = 0;
		} else if (isFlapping && wasReset)
		{
			verticalSpeed = 0;
			flapRise = 0.125f * (++flapFrames) * flapFrames * 15;
			isFlapping = false;
		} else if (isFlapping && !wasReset)
		{
			verticalSpeed = 0;
			speedLevel = 2;
			resetFlapFrames();
			wasReset = true;
			flapRise = 0.125f * flapFrames * flapFrames * 15;
		}

		// y grows downward, so verticalSpeed moves the bird down and flapRise moves it up.
		birdY = birdY + verticalSpeed - flapRise;


		// kill bird if it hits the ground
		if (birdY > groundY - birdHeight)
		{
			// bird is dead
			isPlaying = false;
			// isGameOver and gameEnded switch drawFrame to the fall animation and run() to polling
			// the buttons.
			isGameOver = true;
			gameEnded = true;
			touchX = touchY = 0;
			playSound(soundPunch, 1.0f);
			if(score > bestScore)
				bestScore = score;
			speedFactor = 1f;
			scrollTarget = 1920;
		} else if (birdY < 0)
		{
			// give the player a break on this one
			birdY = -10 + random.nextInt(12); //-10 to 1
		}
		
		// Collisions and scoring are checked only while both pipes are within the screen width;
		// the red pipe bitmaps give the box sizes for every colour.
		if (pipeOneX > 0 - redPipeWidth
				&& pipeOneX < screenWidth && pipeTwoX > 0 - redPipeTwoWidth
				&& pipeTwoX < screenWidth) {
			if (isBitmapOverlapping(redPipeOneBitmap, pipeOneX,
					getUpperPipeOneY())
					|| isBitmapOverlapping(redPipeOneFlippedBitmap, pipeOneX,
							getLowerPipeOneY())
					|| isBitmapOverlapping(redPipeTwoBitmap, pipeTwoX,
							getUpperPipeTwoY())
					|| isBitmapOverlapping(redPipeTwoFlippedBitmap,
							pipeTwoX, getLowerPipeTwoY())) {
				// yes, kill bird
				isPlaying = false;
				isGameOver = true;
				gameEnded = true;
				touchX = touchY = 0;
				needsRedraw = true;
				playSound(soundPunch, 1.0f);
			}
			speedFactor = 1f;
			scrollTarget = 1920;
			/*
			 * If the bird has passed through the pipe, increase the score and
			 * play the bird score passed sound.
			 */
			if ((birdX > pipeOneX && birdX < pipeOneX + pipeSpeed)
					|| (birdX > pipeTwoX && birdX < pipeTwoX + pipeSpeed)) {
				// The pass window is one pipeSpeed step wide, matching the move per update, so
				// each pipe scores once: with birdX 230 and speed 13, a pipe moving from 240 to
				// 227 scores only at 227.
				score++;
				playSound(soundBell, 1.0f);
			}
			// update best score if set
			if (score > bestScore)
				bestScore = score;

		}

		// update the pipe position
		if (pipeOneX < 0 - redPipeWidth) {
			// Recycling happens before this update's move, so a recycled pipe starts at
			// screenWidth - 1 - pipeSpeed.
			resetPipeOne();
		}
		if (pipeTwoX < 0 - redPipeTwoWidth) {
			resetPipeTwo();
		}
		pipeOneX -= pipeSpeed;
		pipeTwoX -= pipeSpeed;
		
		// The gem's box is tested even while it is hidden; gemActive stops a hidden gem from
		// scoring again, and the timer runs only in updates where the bird is clear of it.
		if (isBitmapOverlapping(gem.getBitmap(), gem.getX(),gem.getY())) {
			if (gemActive) {
				addScore(2);
				gemActive = false;
			}
			setGemVisibility(false);
			
		} else {
			// From the starting 1000 the first respawn comes on the 30th clear update; after the
			// 18000 reset it takes 540 updates, about 18 seconds at the 33 ms frame target.
			gemTimer -= 33.35f;
			Log.d("gem", String.valueOf(gemTimer));
			if (gemTimer < 0) {
				gemActive = true;
				gemTimer = 18000;
				setGemVisibility(true);
				// The new Sprite gets its position from the setPosition call at the start of the
				// next update.
				gem = createGem(randomColorName());
			}
		}
   }

   /**
    * Draws the frame that matches the current game state.
    */
   private void drawFrame()
   {
	   // One branch per frame: a playing frame, the ready screen while not playing and not over,
	   // or the game-over sequence.
	   if (isPlaying) {
			canvas = surfaceHolder.lockCanvas();
			drawPlaying();
			surfaceHolder.unlockCanvasAndPost(canvas);
		} else if(isGameOver == false)
		{
			 canvas = surfaceHolder.lockCanvas();
			drawReadyScreen();
			surfaceHolder.unlockCanvasAndPost(canvas);
			// elapsedTime only grows, by 40 per ready frame, and is not reset in this class; the
			// only multiple of 40 inside 10000..10079 is 10040, so the ready prompt plays at most
			// once, on the 251st ready frame.
			elapsedTime += 40;
			if(isPlaying == false && isGameOver == false )
			{
			    if(elapsedTime > 10000 && elapsedTime < 10079) readyStream = playSound(soundReady, 1.0f);

			} 
			// Keeps the game-over music paused while the ready screen shows after a replay.
			soundPool.pause(gameOverStream);

		} else if(isGameOver == true) // game over transition
		{
			// needsRedraw limits the fall and the game-over screen to one pass per death;
			// resetGame sets it back to true.
			if (needsRedraw == true)
			{
				// This lock is posted inside animateFallToGround; the canvas posted below is the
				// one drawGameOverScreen locks.
				canvas = surfaceHolder.lockCanvas();
				animateFallToGround();
				drawGameOverScreen();
				surfaceHolder.unlockCanvasAndPost(canvas);
				needsRedraw = false;
				// The game-over music plays at full volume, not scaled by the stream volume, and
				// its stream id is kept for pausing and stopping.
				gameOverStream = playSoundWithVolume(soundGameOver, 1.0f, 1.0f);
			}

		}
   }
private void adjustSpeed() {
	// Widths between 715 and 1075 px give speed 12 and widths under 715 give 10; exactly 715 px or
	// 1075 px and wider keep the current pipeSpeed, so 13 in the first game and 15 after a replay.
	if(screenWidth < 1075 && screenWidth > 715)
	{
		pipeSpeed = 12;
		roadX = 12f;
	}
	else if(screenWidth < 715)
	{
		pipeSpeed = 10;
		roadX = 10f;
	}
	
}

private BirdColor chooseRandomColor() {
	return pickRandomColor(true);
}

private float getMenuButtonTop()
{
   // Button y values are centres; the top is the centre minus half a height, and the replay button
   // takes that half from the ready image's height.
   return backButtonY - menuButtonHeight / 2f;
}

private float getReplayButtonTop()
{
   return replayButtonY - readyImageHeight / 2f;
}

private String randomColorName() {
	return randomColorName(true);
}

/**
 * Up to a score of 48 the difficulty follows fixed bands, each with its own pipe colour. Above 48
 * only the pipe speed is fixed (16 to 21), and the difficulty is rotated at random. Random colours
 * are picked only in the 49..80 band, while the rotation timer is at 0, so they change with each
 * rotation.
 */
private void updateDifficulty() {

	if (score <= 5) {
		setDifficulty(Difficulty.EXTREMELY_EASY);
		pipeOneColor = BirdColor.PURPLE;
		pipeTwoColor = BirdColor.PURPLE;
	} else if (score > 5 && score <= 11) {
		setDifficulty(Difficulty.VERY_EASY);
		pipeOneColor = BirdColor.RED;
		pipeTwoColor = BirdColor.RED;
	} else if (score > 11 && score <= 19) {
		setDifficulty(Difficulty.EASY);
		pipeOneColor = BirdColor.BLUE;
		pipeTwoColor = BirdColor.BLUE;
	} else if (score > 19 && score <= 28) {
		setDifficulty(Difficulty.MEDIUM);
		pipeOneColor = BirdColor.GREEN;
		pipeTwoColor = BirdColor.GREEN;
	} else if (score > 28 && score <= 38) {
		setDifficulty(Difficulty.HARD);
		pipeOneColor = BirdColor.YELLOW;
		pipeTwoColor = BirdColor.YELLOW;
	} else if (score > 38 && score <= 48) {
		setDifficulty(Difficulty.VERY_HARD);
		pipeOneColor = BirdColor.RED;
		pipeTwoColor = BirdColor.RED;
	} else if (score > 48 && score <= 80) {
		// Below 49 this method leaves pipeSpeed alone, so it keeps the value set by adjustSpeed or
		// resetGame.
		pipeSpeed = 16;
		if (difficultyTimer == 0) {
			pipeOneColor = chooseRandomColor();
			pipeTwoColor = chooseRandomColor();
		}
		rotateDifficulty();
	} else if (score > 80 && score <= 90) {
		pipeSpeed = 17;
		rotateDifficulty();
	} else if (score > 90 && score <= 100) {
		pipeSpeed = 18;
		rotateDifficulty();
	} else if (score > 100 && score <= 110) {
		pipeSpeed = 19;
		rotateDifficulty();
	} else if (score > 110 && score <= 120) {
		pipeSpeed = 20;
		rotateDifficulty();
	} else if (score > 120) {
		pipeSpeed = 21;
		rotateDifficulty();
	}

}

/**
 * The timer grows by 40 per call and fires after passing 3000, once every 76 calls. nextInt(6)
 * gives 0..5, one case per difficulty.
 */
private void rotateDifficulty() {
	difficultyTimer += 40;
	if (difficultyTimer > 3000) {
		difficultyTimer = 0;

		switch (random.nextInt(6)) {
		case 0:
			setDifficulty(Difficulty.EXTREMELY_EASY);
			break;
		case 1:
			setDifficulty(Difficulty.VERY_EASY);
			break;
		case 2:
			setDifficulty(Difficulty.EASY);
			break;
		case 3:
			setDifficulty(Difficulty.MEDIUM);
			break;
		case 4:
			setDifficulty(Difficulty.HARD);
			break;
		case 5:
			setDifficulty(Difficulty.VERY_HARD);
			break;
		}

	}
}

private float getUpperPipeOneY() {
	// The upper pipe's bottom edge is the gap line: a gap at 200 px with a 900 px pipe gives a top
	// of -700.
	return pipeOneGapY - redPipeHeight;
}

private float getUpperPipeTwoY() {
	return pipeTwoGapY - redPipeTwoHeight;
}

private float getLowerPipeOneY() {
	// gap position plus the offset of the current difficulty
	float startY = 0;
	// The opening is the offset alone: at score 0 on a 1920 px screen the lower pipe starts 652.8
	// px below the gap line.
	if (difficulty == Difficulty.EXTREMELY_EASY) {
		startY = (pipeOneGapY) + gapOffsetExtremelyEasy;
	} else if (difficulty == Difficulty.VERY_EASY) {
		startY = (pipeOneGapY) + gapOffsetVeryEasy;
	} else if (difficulty == Difficulty.EASY) {
		startY = (pipeOneGapY) + gapOffsetEasy;
	} else if (difficulty == Difficulty.MEDIUM) {
		startY = (pipeOneGapY) + gapOffsetMedium;
	} else if (difficulty == Difficulty.HARD) {
		startY = (pipeOneGapY) + gapOffsetHard;
	} else if (difficulty == Difficulty.VERY_HARD) {
		startY = (pipeOneGapY) + gapOffsetVeryHard;
	}

	// Returns 0 while difficulty is still null, before the first updateDifficulty call.
	return startY;

}

private float getLowerPipeTwoY() {
	// gap position plus the offset of the current difficulty
	float startY = 0;
	// Same rule as getLowerPipeOneY, for pipe two's gap.
	if (difficulty == Difficulty.EXTREMELY_EASY) {
		startY = (pipeTwoGapY) + gapOffsetExtremelyEasy;
	} else if (difficulty == Difficulty.VERY_EASY) {
		startY = (pipeTwoGapY) + gapOffsetVeryEasy;
	} else if (difficulty == Difficulty.EASY) {
		startY = (pipeTwoGapY) + gapOffsetEasy;
	} else if (difficulty == Difficulty.MEDIUM) {
		startY = (pipeTwoGapY) + gapOffsetMedium;
	} else if (difficulty == Difficulty.HARD) {
		startY = (pipeTwoGapY) + gapOffsetHard;
	} else if (difficulty == Difficulty.VERY_HARD) {
		startY = (pipeTwoGapY) + gapOffsetVeryHard;
	}

	return startY;

}



/**
    * Draws one frame while the game is running.
    */
   private void drawPlaying()
   {
	  // Paints sky, clouds, gem, pipes, score, bird and then the road, so the road covers whatever
	  // reaches below groundY and the score sits in front of the pipes.
	  canvas.drawRect(backgroundRect, skyPaint);
      drawClouds();
	  drawGemIfVisible();
      drawPipes(pipeOneColor,pipeTwoColor);
      drawFlippedPipes(pipeOneColor,pipeTwoColor);
	  drawCurrentScore();
      drawBird();
	  drawScrollingRoad();
   }

   private void drawScoreboard()
   {
      canvas.drawBitmap(scoreboardBitmap, scoreboardX,
            scoreboardBaseY - scoreboardHeight / 2, bitmapPaint);

      // The current score is drawn 71 px above the board's centre and the best score 20% of the
      // board height below it, both through the scoreboard (shifted) digit layout.
      drawScore(score, scoreboardX + scoreboardWidth*0.95f, scoreboardBaseY- 71,
              true);
        drawScore(bestScore, scoreboardX + scoreboardWidth*0.95f, scoreboardBaseY
              + scoreboardHeight * 0.20f, true);
        // Draw the medals as required
        if (score <= 15)
            canvas.drawBitmap(noMedalBitmap, scoreboardX + scoreboardWidth * 0.285f, scoreboardBaseY - 82, groundPaint);
        else if (score > 15 && score <= 25)
            canvas.drawBitmap(copperMedalBitmap, scoreboardX + scoreboardWidth * 0.285f, scoreboardBaseY - 82, groundPaint);
        else if (score > 25 && score <= 35)
            canvas.drawBitmap(silverMedalBitmap, scoreboardX + scoreboardWidth * 0.285f, scoreboardBaseY - 82, groundPaint);
        else if (score > 35 && score <= 45)
            canvas.drawBitmap(goldMedalBitmap, scoreboardX + scoreboardWidth * 0.285f, scoreboardBaseY - 82, groundPaint);
        else if (score > 45 && score <= 55) {
            // From 46 up, two or three medals are drawn side by side, 4% of the board width apart:
            // 46..55 copper and silver, 56..65 copper and gold, 66..75 silver and gold, above 75
            // all three; up to 45 one medal or none.
            canvas.drawBitmap(copperMedalBitmap, scoreboardX + scoreboardWidth * 0.245f, scoreboardBaseY - 82, groundPaint);
            canvas.drawBitmap(silverMedalBitmap, scoreboardX + scoreboardWidth * 0.285f, scoreboardBaseY - 82, groundPaint);
        }
        else if (score > 55 && score <= 65)  {
            canvas.drawBitmap(copperMedalBitmap, scoreboardX + scoreboardWidth * 0.245f, scoreboardBaseY - 82, groundPaint);
            canvas.drawBitmap(goldMedalBitmap, scoreboardX + scoreboardWidth * 0.285f, scoreboardBaseY - 82, groundPaint);
        }
        else if (score > 65 && score <= 75) {
            canvas.drawBitmap(silverMedalBitmap, scoreboardX + scoreboardWidth * 0.245f, scoreboardBaseY - 82, groundPaint);
            canvas.drawBitmap(goldMedalBitmap, scoreboardX + scoreboardWidth * 0.285f, scoreboardBaseY - 82, groundPaint);
        }
        else if (score > 75) {
            canvas.drawBitmap(copperMedalBitmap, scoreboardX + scoreboardWidth * 0.245f, scoreboardBaseY - 82, groundPaint);
            canvas.drawBitmap(silverMedalBitmap, scoreboardX + scoreboardWidth * 0.285f, scoreboardBaseY - 82, groundPaint);
            canvas.drawBitmap(goldMedalBitmap, scoreboardX +  0.325f*scoreboardWidth, scoreboardBaseY - 82, groundPaint);
        }
   }

   private void drawCurrentScore()
   {
      // Same position as on the ready screen and in the fall animation, so the score does not move
      // between screens.
      drawScore(score, centerX - digitWidth / 2, scoreY, false);
   }
   
   private void drawGroundLine()
   {
      canvas.drawLine(0,groundY-8,screenWidth,groundY-8,roadEdgePaint);
   }

   private void drawRoadTile()
   {
      canvas.drawBitmap(roadBitmap, roadX, groundY, bitmapPaint);
   }
   
   /**
    * @param difficulty the difficulty to set
    */
   private void setDifficulty(Difficulty difficulty)
   {
      this.difficulty = difficulty;
   }

/**
    * @param gemVisible the gemVisible to set
    */
private void setGemVisibility(boolean gemVisible) {
	   this.gemVisible = gemVisible;
   }

private void drawBird()
   {
      if (isFlapping)
         drawBirdBitmap(birdBitmap, 4, 4);
      else
         drawBirdBitmap(birdBitmap, 4, 4);
   }

private void drawClouds()
   {
      canvas.drawBitmap(cloudBitmap, 0, groundY - cloudHeight, bitmapPaint);
   }

private void drawGemIfVisible()
   {
      // Uses the same position formula as the setPosition call in updateGame, so the drawn gem
      // matches its collision box.
      if (gemVisible)
         canvas.drawBitmap(gem.getBitmap(),(pipeOneX+(redPipeOneFlippedWidth/2)-gemSize/2), getLowerPipeOneY()-250, bitmapPaint);
   }

/**
 * Puts pipes, bird and flap state back to their starting values for a replay; the score is left to
 * the caller, and the gem and difficultyTimer carry over.
 */
private void resetGame() {
         isResetPending = false;
 	    // handleButtonTouch calls adjustSpeed right after this, which may lower the speed.
 	    pipeSpeed = 15f;
         // The pipes start off to the right, at 1.49 screen widths and one spacing further, so
         // each run begins with a stretch before the first pipe enters.
         pipeOneX = screenWidth*1.49f;
         randomizePipeOneGap();
         pipeTwoX = screenWidth*1.49f+pipeSpacing;
         randomizePipeTwoGap();
         resetBirdY();
         isFlapping = false;
         wasReset = false;
         resetFlapFrames();
         speedLevel = 2;
         // Lets the next death play the fall and game-over screens again.
         needsRedraw = true;
         isGameOver = false;
         gameEnded = false;
}

    private void resetFlapFrames()
    {
       flapFrames = 4; // reset to 3 + 1
    }

    private void randomizePipeOneGap()
    {
       // nextInt(7) gives seven gap lines from 0.104 to 0.415 of the height; at 1920 px that is
       // 200 px plus 0 to 6 steps of about 96.4 px, up to about 778.4 px.
       pipeOneGapY = random.nextInt(7) * 0.050208f * screenHeight + 0.10417f * screenHeight;
    }

    private void randomizePipeTwoGap()
    {
       pipeTwoGapY = random.nextInt(7) * 0.050208f * screenHeight + 0.10417f * screenHeight;
    }

public void stop() {
    // isRunning is volatile, so the loop in run() sees this and exits after its current pass while
    // join waits; call only after start(), since gameThread is null before that.
    isRunning = false;
    
    try {
    	gameThread.join();
    } catch (InterruptedException e) {
        e.printStackTrace();
    }
    gameThread = null;
}

public void start() {
    // Each call makes a new Thread running run(), which rebuilds paints, rectangles and pipe
    // positions before its loop.
    isRunning = true;
    
    gameThread = new Thread(this);
    gameThread.start();
}



/*
    * ******************************** TOUCH EVENTS
    */
   @Override
   public boolean onTouch(View v, MotionEvent event)
   {
      // Consumes every event passed to it without acting on it; the game's touch handling is in
      // onTouchEvent.
      return true;
   }

   @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs on the UI thread and only sets fields that the game thread reads on its next pass;
		// nothing here draws.
		super.onTouchEvent(event);
		Delay.sleep(40);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press queues a flap and, unless the game has ended, starts play, so the first
			// touch on the ready screen begins the run; after a death only touchX and touchY
			// matter, for handleButtonTouch.
			isTouching = true;
			if (gameEnded == false)
				isPlaying = true;
			if (isPlaying == true) {
				playSound(soundWing, 1.0f);
				soundPool.pause(readyStream);
			}

			touchX = event.getX();
			touchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// updateGame recomputes flapRise on each playing update, so this zero lasts only until
			// then.
			flapRise = 0;
			isTouching = false;
			isTouchReleased = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move clears a pending touch, so a press that moves before the next update gives no
			// flap.
			isTouching = false;
			break;
		}
		return true;

	}


	@Override
	public void run() {
		// This setup runs on the game thread each time start() is called, before the frame loop.
		roadEdgePaint.setAntiAlias(true);
        roadEdgePaint.setStrokeWidth(5.0f);
        roadEdgePaint.setColor(Color.BLACK);
        roadBottomEdgePaint.setAntiAlias(true);
        roadBottomEdgePaint.setStrokeWidth(5.0f);
        roadBottomEdgePaint.setARGB(255, 209, 156, 43);
		// On a 1080 px screen with 200 px pipes, the spacing is 640 px, so the pipes start at
		// 1609.2 and 2249.2.
		pipeSpacing = .5f*screenWidth+(redPipeWidth/2);
		pipeOneX = screenWidth*1.49f;
		pipeTwoX = screenWidth*1.49f+pipeSpacing; // spaced by 50%
		pipeOneGapY = random.nextInt(7) * 0.050208f * screenHeight
				+ 0.10417f * screenHeight;
		pipeTwoGapY = random.nextInt(7) * 0.050208f * screenHeight
				+ 0.10417f * screenHeight;
		// groundRect fills from just above the road's bottom edge to the screen bottom;
		// backgroundRect is the sky above groundY.
		groundRect = new Rect(0, (int) (groundY + roadHeight-3), (int) screenWidth, (int) screenHeight);
		skyRect = new Rect(0, 0, (int) screenWidth, (int) (scoreY + digitHeight));
		backgroundRect = new Rect(0, 0, (int) screenWidth, (int) groundY);
		groundPaint.setARGB(255, 220, 215, 147);
		skyPaint.setARGB(255,0, 250, 250);
		bitmapPaint.setARGB(255,0, 250, 250);
		cooldownA = 0;
		cooldownB = 0;
		cooldownC = 0;
		cooldownD = 0;
		isStarted = true;
		speedFactor = 1f;
		scrollTarget = 0;
		isResetPending = false;
		// With isFirstRun true, the first replay only clears this flag and skips the score-based
		// changes in handleButtonTouch.
		isFirstRun = true;
		resetFlapFrames();
		birdCopyA = rotateBitmap(birdBitmap, 0f);
		birdCopyB = rotateBitmap(birdBitmap, 0f);
		randomIndex = random.nextInt(4);
		// Fits the pipe speed to the screen width before the first frame.
		adjustSpeed();
		setGemVisibility(true);

        /* Wait for the holding SurfaceView to report as valid before we do any drawing. */
		while (!surfaceHolder.getSurface().isValid() && isRunning) {
        }
		// Each pass runs one update and one draw, then sleeps for the rest of a 33 ms frame; a
		// pass taking 10 ms sleeps 23 ms.
		while (isRunning) {
			frameStartTime = System.currentTimeMillis();
	
			// Reset on every pass so that the cap of 5 applies per frame.
			catchUpFrames = 0;
			updateGame();
			drawFrame();
	
			/* Calculate the appropriate amount of sleep and draw a new frame. */
			frameTime = System.currentTimeMillis() - frameStartTime;
			sleepTime = 33 - frameTime;
			if (sleepTime > 0) {
				// We have extra time.
				try {
					Thread.sleep(sleepTime);
					Log.d("ahead","ahead by "+String.valueOf(sleepTime));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	
			/*
			 * Catch up in time here only if playing, at most 5 extra updates.
			 */
			if (isPlaying == true) {
				// A 100 ms pass leaves sleepTime at -67 and runs three extra updates (at -67, -34
				// and -1) before it reaches 32; these updates are not drawn, and they run only
				// while playing.
				while (sleepTime < 0 && catchUpFrames < 5) {
					Log.d("behind","behind by "+String.valueOf(sleepTime));
					updateGame();
					sleepTime += 33;
					catchUpFrames++;
				}
			}
			
			if (gameEnded == true)
		    {
		       // After a death the buttons are checked on every pass, using the last touch point.
		       handleButtonTouch();
		    }
			
		}
	}
	
	
}
