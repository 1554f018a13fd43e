/*
 * Runs Runnables later through one shared static Handler, either after the fixed frame interval or
 * after a caller-given delay. The handler is created when the class loads, so it is bound to the
 * looper of the thread that first uses the class.
 */
package com.belvara.nvshen.view;

import android.os.Handler;
import android.os.Message;

public class FrameScheduler {
	private FrameScheduler() {
		// Throws so that the class can only be used through its static methods.
		throw new UnsupportedOperationException();
	}

	private static final Handler handler = new FrameHandler();

	/**
	 * 13 ms per frame gives about 1000 / 13 = 77 frames per second.
	 */
	public static final int FRAME_INTERVAL_MS = 13;

	private static final int MSG_RUN_FRAME = 800;

	public static void requestAnimationFrame(Runnable r) {
		Message msg = new Message();
		msg.what = MSG_RUN_FRAME;
		msg.obj = r;
		handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
	}

	public static void requestFrameDelay(Runnable r, long delayMs) {
		Message msg = new Message();
		msg.what = MSG_RUN_FRAME;
		msg.obj = r;
		handler.sendMessageDelayed(msg, delayMs);
	}

	private static class FrameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RUN_FRAME:
				// Messages with a null obj are dropped without error.
				if(msg.obj != null)
					((Runnable)msg.obj).run();
				break;
			}
		}
	}

}
