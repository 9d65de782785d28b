/*
 * Maps a time in milliseconds onto a sine wave, or onto a 0 to 1 ramp that is linear or cosine and
 * clamped at the duration.
 */
package com.renrolia.zombiesrevolution;

public final class Easing
{
	public static float sineWave(final float period, final float currentTime)
	{
		return (float)Math.sin((2*Math.PI*(currentTime/1000.f))/(period/1000.f));
	}

	public static float cosineEase(final float duration, final float currentTime, final EaseDirection direction)
	{
		final float t = (currentTime > duration ? duration : currentTime)/1000.0f;
		// Raised cosine: halfway through, t/duration is 0.5 and cos is 0, giving 0.5 in either
		// direction.
		return direction == EaseDirection.LOW_TO_HIGH ? (float)((1 - Math.cos(Math.PI*t/(duration/1000.f)))/2) : 1.0f - (float)((1 - Math.cos(Math.PI*t/(duration/1000.f)))/2);
	}

	public static float linearEase(final float duration, final float currentTime, final EaseDirection direction)
	{
		final float t = currentTime > duration ? duration : currentTime;
		return direction == EaseDirection.LOW_TO_HIGH ? t/duration : 1.0f - t/duration;
	}
}
