/*
 * Shows an animated LoveView at full brightness and answers a tap on it with a click sound and an
 * explosion effect in its place. onCreate loads the sound into a one-stream SoundPool and attaches
 * an ExplosionField to the window. The tap callback moves mBtn over the tapped view, removes that
 * view and has the field explode mBtn 100 ms later. onDestroy stops the view's animation and
 * releases the pool.
 */
package com.dorridex.flashlight;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorridex.flashlight.widget.ExplosionField;
import com.dorridex.flashlight.widget.LoveView;

public class LoveActivity extends Activity {
	private LoveView love_view=null;
	private ExplosionField explosionField = null;
	private Button mBtn=null;
	private boolean isSound;
	private SoundPool mSoundPool;
	private int soundId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.love_alyout);
		mSoundPool =new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
		soundId =mSoundPool.load(this, R.raw.btnclick, 1);
		mBtn=(Button) findViewById(R.id.anim_btn);
		explosionField = ExplosionField.attach2Window(this);
		love_view=(LoveView) findViewById(R.id.love_view);
		love_view.setViewClick(new LoveView.onViewOnclick() {
			@Override
			public void onClick(View v) {
				// The callback acts only while mBtn is not visible. mBtn takes v's on-screen
				// position as margins and v's width for both sides, so it covers the spot v leaves
				// when it is removed.
				if(mBtn.getVisibility()!=View.VISIBLE){
					playSound();
					mBtn.setVisibility(View.INVISIBLE);
					RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) mBtn.getLayoutParams();
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					params.width=v.getWidth();
					params.height=v.getWidth();
					params.leftMargin=x;
					params.topMargin=y;
					mBtn.setLayoutParams(params);
					((ViewGroup) v.getParent()).removeView(v);
					// The delay lets a layout pass apply mBtn's new size and margins before
					// explode is called on it.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							explosionField.explode(mBtn);
						}
					}, 100);
				}
			}
		});
		love_view.startAnim();
		setResult(100);
	}
	public void playSound() {
		// Plays only when the pool exists and load returned an id other than 0: full volume on
		// both channels, priority 1, no loop, normal rate.
		if(mSoundPool!=null&&soundId!=0)
			mSoundPool.play(soundId, 1,1, 1, 0, 1f);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		love_view.stopAnim();
		mSoundPool.release();
	}
	public void Back(View v){
		finish();
	}
}
