/*
 * Wraps a runnable and flags its completion; waitUntilFinished polls that volatile flag every 10
 * ms until the run finishes.
 */
package com.solsatra.cmp;

class MainThreadTask implements Runnable {

	private Runnable task;
	private volatile boolean finished;

	MainThreadTask(Runnable task) {
		this.task = task;
		finished = false;
	}

	public void waitUntilFinished() {
		while (!finished) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void run() {
		task.run();
		finished = true;
	}
}
