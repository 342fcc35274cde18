package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which no registry serves and which is not rebuilt
 * here: no GL view and no GL thread. runOnGLThread runs each task at once on the calling thread, so
 * tasks run in the order the code gives them.
 */
public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
