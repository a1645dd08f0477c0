package com.galnoro.birdninja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnoro.flappybirdfinal.R;

/**
 * The menu: choosing a bird starts the game with it.
 */
public class Main extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	/**
	 * Called by the bird buttons of the layout.
	 */
	public void chooseBird(View button)
	{
		// Any button but the big one picks Nimble; the choice travels in a static field, not in
		// the intent.
		GameView.birdType = button.getId() == R.id.big ? "Big" : "Nimble";
		startActivity(new Intent(this, Game.class));
	}
}
