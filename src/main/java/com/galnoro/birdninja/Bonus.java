package com.galnoro.birdninja;

/**
 * Keeps the three values GameView gives a bonus. Nothing reads them yet.
 */
public class Bonus
{
	private final float[] values;

	/**
	 * The three values are kept in the order passed, always exactly three.
	 */
	public Bonus(float first, float second, float third)
	{
		values = new float[] {first, second, third};
	}
}
