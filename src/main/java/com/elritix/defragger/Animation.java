package com.elritix.defragger;

/**
 * Easing equations: the value at time t of a change from begin by change over duration.
 */
public class Animation {

	public static float easeLinear(double t, double begin, double change, double duration) {
		return (float) (change * t / duration + begin);
	}

	public static float easeOutCubic(double t, double begin, double change, double duration) {
		t = t / duration - 1;
		return (float) (change * (t * t * t + 1) + begin);
	}

	public static float easeInOutCubic(double t, double begin, double change, double duration) {
		t = t / (duration / 2);
		if (t < 1)
			return (float) (change / 2 * t * t * t + begin);
		t -= 2;
		return (float) (change / 2 * (t * t * t + 2) + begin);
	}
}
