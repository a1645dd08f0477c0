package com.galnoro.birdninja;

public class Delay
{
	/**
	 * Sleeps the calling thread.
	 * @param millis how long, in milliseconds
	 */
	public static void sleep(long millis)
	{
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Interruption is swallowed: the sleep ends early and the interrupt flag stays
			// cleared.
			e.printStackTrace();
		}
	}
}
