/*
 * Stand-in for the Cocos2d-x engine's activity: it only sets up the GL view stand-in, so that
 * Cocos2dxGLSurfaceView.getInstance() is set once the activity is created. No engine runs.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
