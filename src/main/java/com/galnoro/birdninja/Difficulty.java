package com.galnoro.birdninja;

/**
 * The gap sizes of the pipes, from the widest to the narrowest.
 */
public enum Difficulty
{
	/**
	 * RulesTest expects these in turn at scores 5, 11, 19, 28, 38 and 48.
	 */
	EXTREMELY_EASY, VERY_EASY, EASY, MEDIUM, HARD, VERY_HARD
}
