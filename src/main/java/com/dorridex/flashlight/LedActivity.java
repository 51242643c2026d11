package com.dorridex.flashlight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * The screen as a second light: one white full-screen view at full window brightness.
 */
public class LedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on and at full brightness only while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.led_layout);
		// The result code is set at creation, so Back and the back key both return 100.
		setResult(100);
	}
	/**
	 * The public View-parameter signature is the one an android:onClick handler needs.
	 */
	public void Back(View v){
		finish();
	}
}
