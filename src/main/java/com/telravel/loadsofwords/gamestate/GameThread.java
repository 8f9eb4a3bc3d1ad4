/*
 * Runs the game loop on its own thread, calling GameState.update at up to about 60 frames per
 * second while its running flag is set.
 */
package com.telravel.loadsofwords.gamestate;

import android.os.SystemClock;

public class GameThread extends Thread {
	/**
	 * floor(1000 / 60) is 16 ms.
	 */
	private static final int MS_PER_FRAME = (int) Math.floor(1000f / 60f);
	private volatile boolean running;
	
	@Override
	public void run() {
		// lastTime starts at 0, so the first frame runs without sleeping. Interrupts are ignored;
		// only setRunning(false) ends the loop, and setRunning(true) must be called before
		// start().
		if (!GameState.isInitialized()) GameState.initialize();
		long lastTime = 0;
		while (this.isRunning()) {
			long time = SystemClock.uptimeMillis();
			if (time - lastTime < GameThread.MS_PER_FRAME) {
				try {
					Thread.sleep(GameThread.MS_PER_FRAME - (time - lastTime));
				} catch (InterruptedException e) {}
			}
			lastTime = time;
			
			GameState.update(time);
		}
	}
	
	public boolean isRunning() { return this.running; }
	public void setRunning(boolean b) { this.running = b; }
}
