/*
 * Frame timer plus a set of easing formulas. start records the time and runs the first tick at
 * once. Each tick sends the elapsed milliseconds, capped at the duration, to the callback and
 * posts itself again until the duration is reached, then calls onFinished. The easing functions
 * take elapsed time t, start value b, change c and duration d.
 */
package com.obrano.utils;

import android.os.Handler;
import android.os.SystemClock;

public class Tween {

	long start;
	long duration;
	boolean forceStop = false;
	Runnable tickRunnable = new Runnable() {

		@Override
		public void run() {

			long ct = SystemClock.uptimeMillis();
			float currentDuration = ct-start;

			// forceStop makes the next tick report the full duration and finish, so onFinished
			// still runs. stop instead removes the pending tick, and onFinished is not called.
			if (forceStop) {
				currentDuration = duration;

			}


			boolean end = currentDuration >= duration ;
			if (end) currentDuration = duration;

			callback.onTick(currentDuration, duration);

			// Reposting with no delay runs the next tick on the handler's next pass rather than at
			// a fixed frame rate.
			if (!end) handler.post(this);
			else callback.onFinished();
		}
	};
	/**
	 * Created when the Tween is built, so ticks run on the looper of the thread that built it.
	 */
	Handler handler = new Handler();
	TweenCallback callback;


	public Tween (TweenCallback callback) {
		this.callback = callback;
		forceStop = false;
	}

	/**
	 * The first tick runs inside start, so onTick fires before start returns; a duration of 0
	 * calls onFinished right away.
	 */
	public void start (int duration){
		start = SystemClock.uptimeMillis();
		this.duration = duration;
		forceStop = false;
		tickRunnable.run();
	}

	public void stop (){
		handler.removeCallbacks(tickRunnable);
	}

	public void forceStop() {
		forceStop = true;
	}


	public static float strongEaseInOut(float t, float b, float c, float d) {
		if ((t/=d/2) < 1) return c/2*t*t*t*t*t + b;
		return c/2*((t-=2)*t*t*t*t + 2) + b;
	}


	/**
	 * Same curve as strongEaseInOut, shifted up by c, so it runs from b+c at t=0 to b+2c at t=d.
	 */
	public static float strongEaseInOutWithCt(float t, float b, float c, float d) {
		if ((t/=d/2) < 1) return (c) /2*t*t*t*t*t + c + b;
		return (c) /2*((t-=2)*t*t*t*t + 2) + c + b;
	}
	public static float regularEaseIn(float t, float b, float c, float d) { 
		return c*(t/=d)*t + b; 
	}


	public static float strongEaseIn(float t, float b, float c, float d) {
		return c*(t/=d)*t*t*t*t + b;
	}
	/**
	 * Ignores b and moves at a constant speed of at least |c|/d, capped at c. Example: c=100,
	 * d=10, initialVelocity 5; the speed is raised to 10, so t=4 gives 40 and t=12 gives 100.
	 */
	public static float moveByInitialVelocity (float t, float b , float c, float d, float initialVelocity) {
		float auxVelocity = Math.abs(c/d);
		if (initialVelocity<auxVelocity) initialVelocity = auxVelocity;
	
		if (initialVelocity*t >= c) return c;
		else return initialVelocity*t;
	}
	
	public static float strongEaseOut(float t, float b , float c, float d) {
		return c*((t=t/d-1)*t*t*t*t + 1) + b;
	}
	
	public static float strongEaseOutWithCt (float t, float b , float c, float d) {
		return c*((t=t/d-1)*t*t*t*t + 1) + c + b;
		
	}
	public static float regularEaseInOut(float t, float b, float c, float d) {
		if ((t/=d/2) < 1) return c/2*t*t + b;
		return -c/2 * ((--t)*(t-2) - 1) + b;
	}

	public static float regularEaseOut(float t, float b , float c, float d)
	{
		return -c *(t/=d)*(t-2) + b;
	}



	public interface TweenCallback {

		void onTick (float t, long duration);
		void onFinished();
	}

}
