/*
 * Spins two image views at full brightness and steps both through six paired backgrounds. onCreate
 * decodes the twelve bitmaps, builds two identical endlessly reversing rotations and starts one on
 * each view. Only the first rotation has a listener, and each of its repeats advances a shared
 * index that picks the next pair. The seek bar and the two buttons set the rotation duration,
 * which is also the time between background changes. onDestroy clears both animations and drops
 * the drawable references.
 */
package com.dorridex.flashlight;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;

public class BallroomActivity extends Activity implements View.OnClickListener{
	private ImageView mImage=null;
	private Handler mHandler=new Handler();
	private RotateAnimation rotateAnimation=null;
	private RotateAnimation rotateAnimation2=null;
	/**
	 * Index of the pair on show. It starts at 1, so the first repeat shows pair 2, and after pair
	 * 6 it wraps back to 1.
	 */
	private int index=1;
	/**
	 * Durations are in ms. The seek bar spans 0..9500 and progress p gives 10000-p, so p=9500
	 * gives 500 ms per sweep.
	 */
	private int MaxdelayTime=10000,MindelayTime=500,delayTime=MaxdelayTime;
	private SeekBar seekbar;
	private Drawable ballroom_bg1,ballroom_bg2,ballroom_bg3,ballroom_bg4,ballroom_bg5,ballroom_bg6;
	private Drawable ballroom_img1,ballroom_img2,ballroom_img3,ballroom_img4,ballroom_img5,ballroom_img6;
	private ImageView image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.ballroom_layout);
		initDrawable();
		mImage=(ImageView)findViewById(R.id.view);
		image=(ImageView)findViewById(R.id.image);
		// Pivots on the view's own center (0.5, 0.5) and sweeps 0 to 360 degrees. REVERSE with
		// INFINITE repeats makes it turn back and forth instead of jumping from 360 to 0.
		rotateAnimation = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(MaxdelayTime);
		
		// Uses the same settings as the first rotation so both views keep the same period. It has
		// no listener, so the backgrounds change only on the first rotation's repeats.
		rotateAnimation2 = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation2.setRepeatCount(Animation.INFINITE);
		rotateAnimation2.setRepeatMode(Animation.REVERSE);
		rotateAnimation2.setInterpolator(new LinearInterpolator());
		rotateAnimation2.setDuration(MaxdelayTime);
		
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.cut_btn).setOnClickListener(this);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			// Called once per sweep, so a slower duration also slows the background cycle: at
			// 10000 ms each pair stays for ten seconds.
			@Override
			public void onAnimationRepeat(Animation animation) {
				index++;
				if(index>6)
					index=1;
				switch (index) {
				case 1:
					mImage.setBackgroundDrawable(ballroom_bg1);
					image.setBackgroundDrawable(ballroom_img1);
					break;
				case 2:
					mImage.setBackgroundDrawable(ballroom_bg2);
					image.setBackgroundDrawable(ballroom_img2);
					break;
				case 3:
					mImage.setBackgroundDrawable(ballroom_bg3);
					image.setBackgroundDrawable(ballroom_img3);
					break;
				case 4:
					mImage.setBackgroundDrawable(ballroom_bg4);
					image.setBackgroundDrawable(ballroom_img4);
					break;
				case 5:
					mImage.setBackgroundDrawable(ballroom_bg5);
					image.setBackgroundDrawable(ballroom_img5);
					break;
				case 6:
					mImage.setBackgroundDrawable(ballroom_bg6);
					image.setBackgroundDrawable(ballroom_img6);
					break;
				default:
					break;
				}
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		// Each view gets its own animation object, so onDestroy can clear them one by one.
		mImage.startAnimation(rotateAnimation);
		image.startAnimation(rotateAnimation2);
		seekbar=(SeekBar) findViewById(R.id.seekbar);
		seekbar.setMax(MaxdelayTime-MindelayTime);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Both durations are set together so the two views keep turning at the chosen
				// speed.
				delayTime=MaxdelayTime-progress;
				rotateAnimation.setDuration(delayTime);
				rotateAnimation2.setDuration(delayTime);
			}
		});
		setResult(100);
	}
	/**
	 * Decodes each drawable resource to a bitmap once at start, so the repeat handler only swaps
	 * drawables that already exist.
	 */
	private void initDrawable(){
		ballroom_bg1=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg1));
		ballroom_bg2=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg2));
		ballroom_bg3=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg3));
		ballroom_bg4=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg4));
		ballroom_bg5=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg5));
		ballroom_bg6=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg6));
		
		ballroom_img1=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img1));
		ballroom_img2=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img2));
		ballroom_img3=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img3));
		ballroom_img4=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img4));
		ballroom_img5=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img5));
		ballroom_img6=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img6));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the animations ends their repeats before the drawables the repeat handler uses
		// are nulled.
		mImage.clearAnimation();
		image.clearAnimation();
		ballroom_bg1=null;
		ballroom_bg2=null;
		ballroom_bg3=null;
		ballroom_bg4=null;
		ballroom_bg5=null;
		ballroom_bg6=null;
		
		ballroom_img1=null;
		ballroom_img2=null;
		ballroom_img3=null;
		ballroom_img4=null;
		ballroom_img5=null;
		ballroom_img6=null;
	}
	public void Back(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		// The cut button jumps to the slowest speed and the add button to the fastest. setProgress
		// triggers onProgressChanged when the value changes, which writes delayTime again and
		// applies it to both rotations.
		switch (v.getId()) {
		case R.id.cut_btn:
			delayTime=MaxdelayTime;
			seekbar.setProgress(0);
			break;
		case R.id.add_btn:
			delayTime=MindelayTime;
			seekbar.setProgress(seekbar.getMax());
			break;
		default:
			break;
		}
	}
}
