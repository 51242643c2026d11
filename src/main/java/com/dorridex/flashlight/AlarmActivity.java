/*
 * Alternates two full-screen color panels at an adjustable rate while a sound loops, with the
 * screen held on at full window brightness. onCreate picks the palette and sound from the "style"
 * extra, starts the player and schedules mRunnable. mRunnable reposts itself on mHandler every
 * delayTime ms until onDestroy removes it. The seek bar and both buttons write delayTime, which
 * the next repost reads, so a change applies from the following swap.
 */
package com.dorridex.flashlight;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.io.IOException;

public class AlarmActivity extends Activity implements View.OnClickListener{
	private View top_view=null,bom_view=null;
	/**
	 * Delays are in ms. The seek bar spans 0..900 and progress p maps to 1000-p, so 0 is the
	 * slowest swap and 900 the fastest at 100 ms.
	 */
	private int MaxdelayTime=1000,MindelayTime=100,delayTime=MaxdelayTime;
	private Handler mHandler=new Handler();
	private Button mBack=null;
	private FrameLayout.LayoutParams mLayoutParams=null;
	private float density=0;
	private SeekBar seekbar;
	private MediaPlayer mMediaPlayer=null;
	private int TOP_COLOR=0xFF011EFF,BOM_COLOR=0xFFFE0000;
	/**
	 * The selected flag of top_view is the phase bit: each run flips it and gives each panel the
	 * other's color, so one full cycle takes two delays.
	 */
	Runnable mRunnable=new Runnable() {
		@Override
		public void run() {
			top_view.setSelected(!top_view.isSelected());
			if(top_view.isSelected()){
				bom_view.setBackgroundColor(TOP_COLOR);
				top_view.setBackgroundColor(BOM_COLOR);
			}else{
				top_view.setBackgroundColor(TOP_COLOR);
				bom_view.setBackgroundColor(BOM_COLOR);
			}
			mHandler.postDelayed(mRunnable, delayTime);
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Full brightness applies to this window only.
		layoutParams.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.alarm_layout);
		density=getResources().getDisplayMetrics().density;
		top_view=findViewById(R.id.top_view);
		bom_view=findViewById(R.id.bom_view);
		mBack=(Button) findViewById(R.id.back_btn);
		// Posting before the colors are assigned does no harm: the runnable runs on the same
		// main-thread looper only after onCreate returns.
		mHandler.postDelayed(mRunnable, delayTime);
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.cut_btn).setOnClickListener(this);
		seekbar=(SeekBar) findViewById(R.id.seekbar);
		if(getIntent().hasExtra("style")){
			if(getIntent().getIntExtra("style",1)==1){
				TOP_COLOR=0xFF011EFF;BOM_COLOR=0xFFFE0000;//1
				mMediaPlayer=MediaPlayer.create(this, R.raw.alarm);
			}else{
				TOP_COLOR=0xFFFFFFFF;BOM_COLOR=0xFFFF0000;//2
				mMediaPlayer=MediaPlayer.create(this, R.raw.aid);
			}
		}else{
			// With no style the first palette stays, and so does its sound.
			mMediaPlayer=MediaPlayer.create(this, R.raw.alarm);
		}
		top_view.setBackgroundColor(TOP_COLOR);
		bom_view.setBackgroundColor(BOM_COLOR);
		mMediaPlayer.setLooping(true);
		// If prepare throws, the player never starts and the panels keep flashing without sound.
		try {
			mMediaPlayer.stop();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			
		}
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
				delayTime=MaxdelayTime-progress;
			}
		});
		setResult(100);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from stop or release is printed and passed over, so removeCallbacks below
		// still runs and no further swap is posted.
		try{
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}catch(Exception e){
			e.printStackTrace();
		}
		mHandler.removeCallbacks(mRunnable);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	public void Back(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		// setProgress fires onProgressChanged when the value changes, and that writes the same
		// delayTime, so the bar and the rate stay in agreement.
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
