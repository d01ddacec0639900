/*
 * Cubic ease-out: returns b at t=0 and b+c at t=d.
 */
package com.obrano.utils;

public class Cubic {
	public static float easeOut(float t,float b , float c, float d) {
		return c*((t=t/d-1)*t*t + 1) + b;
	}

}
