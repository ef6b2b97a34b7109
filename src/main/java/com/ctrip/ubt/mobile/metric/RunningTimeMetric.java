/*
 * Accumulates elapsed wall-clock milliseconds across start and pause cycles: startTimer records a
 * start time, pauseTimer adds the span since then to the total, and stopTimer returns the total
 * and resets it to zero.
 */
package com.ctrip.ubt.mobile.metric;

public class RunningTimeMetric {
	private long runTime = 0;
	private long startTime = -1;
	private boolean isPaused = true;
	
	public long getRunningTime(){
		return runTime;
	}
	
	//启动计时器
	public void startTimer(){
		// Starting a timer that is already running is ignored, so its start time is kept.
		if(isPaused){
			startTime = System.currentTimeMillis();
			isPaused = false;
		}
	}
	
	//暂停计时器
	public long pauseTimer(){
		if(!isPaused){
			runTime = runTime + System.currentTimeMillis() - startTime;
			startTime = -1;
			isPaused = true;
		}
		return runTime;
	}
	
	//停止并清空计时器
	public long stopTimer(){
		long runTime = pauseTimer();
		clearTimer();
		return runTime;
	}
	
	//清空计时器
	public void clearTimer(){
		startTime = -1;
		runTime = 0;
		isPaused = true;
	}
}
