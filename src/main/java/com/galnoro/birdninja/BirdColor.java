package com.galnoro.birdninja;

/**
 * The colours a pipe can be drawn in.
 */
public enum BirdColor
{
	/**
	 * RulesTest checks which of these colours each score band gives the pipes.
	 */
	RED, GREEN, BLUE, YELLOW, PURPLE
}
