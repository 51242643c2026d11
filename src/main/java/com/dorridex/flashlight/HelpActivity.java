/*
 * Flashes a text view on and off at an adjustable rate, lets the user resize it and shows a banner
 * ad. mRunnable toggles the text's visibility on mHandler, and the seek bar and speed buttons set
 * its delayTime. The two size buttons share one touch listener, which reads each view's tag to
 * pick shrink or grow; it applies one step per press and repeats every 100 ms through
 * mTouchRunnable while held. A tap elsewhere toggles touch_view, and the ad view follows the
 * activity's resume, pause and destroy calls.
 */
package com.dorridex.flashlight;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HelpActivity extends Activity implements View.OnClickListener{
	private TextView mText=null;
	private float density=0;
	private Handler mHandler=new Handler();
	private AdView mAdView;
	private int MaxdelayTime=1000,MindelayTime=100,delayTime=MaxdelayTime;
	private AdRequest adRequest=null;
	private ImageView mCutBtn,mAddBtn;
	private int mStyle=0;
	private long mDownTime=0;
	private boolean mIsTouchRepeating=false;
	private View touch_view;
	private int height;
	private SeekBar seekbar;
	private int width;
	/**
	 * On down, the listener records the press time and applies one step. A move event that arrives
	 * 500 ms or more after the press starts mTouchRunnable once, guarded by mIsTouchRepeating. Up
	 * or cancel clears both fields and removes the pending repeat. Returning true keeps the rest
	 * of the gesture coming to this listener.
	 */
	private View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The tags are set in onCreate: 0 on the shrink button, 1 on the grow button.
			mStyle=(Integer) v.getTag();
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if((System.currentTimeMillis()-mDownTime>=500)&&(!mIsTouchRepeating)){
					mIsTouchRepeating=true;
					mHandler.postDelayed(mTouchRunnable, 0);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				mDownTime=System.currentTimeMillis();
				if(mStyle==0)
					textSizeCut();
				else
					textSizeAdd();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mDownTime=0;
				mIsTouchRepeating=false;
				mHandler.removeCallbacks(mTouchRunnable);
			default:
				break;
			}
			return true;
		}
	};
	private Runnable mTouchRunnable=new Runnable() {
		@Override
		public void run() {
			if(mStyle==0)
				textSizeCut();
			else
				textSizeAdd();
			mHandler.postDelayed(mTouchRunnable, 100);
		}
	};
	/**
	 * The text's selected flag is the phase bit: each run flips it and shows or hides the text to
	 * match, so one on-off cycle takes two delays.
	 */
	Runnable mRunnable=new Runnable() {
		@Override
		public void run() {
			mText.setSelected(!mText.isSelected());
			if(mText.isSelected())
				mText.setVisibility(View.VISIBLE);
			else
				mText.setVisibility(View.GONE);
			mHandler.postDelayed(mRunnable, delayTime);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layoutParams);
		density=getResources().getDisplayMetrics().density;
		setContentView(R.layout.help_layout);
		mText=(TextView) findViewById(R.id.text);
		mCutBtn=(ImageView) findViewById(R.id.text_cut_btn);
		mAddBtn=(ImageView) findViewById(R.id.text_add_btn);
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.cut_btn).setOnClickListener(this);
		mCutBtn.setTag(0);
		mAddBtn.setTag(1);
		mCutBtn.setOnTouchListener(mOnTouchListener);
		mAddBtn.setOnTouchListener(mOnTouchListener);
		mAdView=(AdView)findViewById(R.id.adView);
		touch_view=findViewById(R.id.touch_view);
		// The screen width in pixels caps how wide textSizeAdd may grow the text.
		WindowManager wm=getWindowManager();      
	    width=wm.getDefaultDisplay().getWidth();    
	    height=wm.getDefaultDisplay().getHeight();
		// Reposts itself every delayTime ms until onDestroy removes it. The seek range is
		// 0..900, so progress p gives 1000-p ms.
		mHandler.postDelayed(mRunnable, delayTime);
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
				delayTime=MaxdelayTime-progress;
			}
		});
		// The listed test device ids are added to the request before it is built and loaded into
		// the ad view.
		adRequest=new AdRequest.Builder()
        .addTestDevice("86D5AFA5633A5555287450196FA9EC09")
        .addTestDevice("E5DEBD6EF1F615CFEB0D84D2745D4A4C")
        .addTestDevice("48C6D5DE524A438038F8567AFCECB9CB")
        .addTestDevice("72585D5F90414815DF5173D4A355DF17")
        .addTestDevice("C5E97FC52B89D7E5534B0188EBC062D5")
        .addTestDevice("7C04C2F81F858037D2C44AC1C3CB21AE")
        .addTestDevice("8FB4C6929089412942609245ECFAEB53")
        .build();
		mAdView.loadAd(adRequest);
		setResult(100);
	}
	/**
	 * The seek bar's selected flag serves as a toggle. Each press that reaches the activity flips
	 * it, hiding touch_view on odd presses and showing it again on even ones.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			seekbar.setSelected(!seekbar.isSelected());
			if(seekbar.isSelected()){
				touch_view.setVisibility(View.GONE);
			}else{
				touch_view.setVisibility(View.VISIBLE);
			}
			break;
		}
		return true;
	}
	/**
	 * Grows the text by 20 dp in width and 10 dp in height, but only while the new width stays
	 * under the screen width. For example, with density 2 a 600 px text on a 1080 px screen
	 * becomes 640 px wide and 20 px taller. Otherwise the params are applied again unchanged.
	 */
	private void textSizeAdd(){
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mText.getLayoutParams();
		if(mText.getWidth()+density*20<width){
			params.width=(int) (mText.getWidth()+density*20);
			params.height=(int)(mText.getHeight()+density*10);
		}
		mText.setLayoutParams(params);
	}
	/**
	 * Shrinks by the same steps, but only while the new width stays above 150 dp. With density 2 a
	 * 340 px text becomes 300 px, but a 320 px text stays as it is, since 280 is not above 300.
	 */
	private void textSizeCut(){
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mText.getLayoutParams();
		if(mText.getWidth()-density*20>density*150){
			params.width=(int) (mText.getWidth()-density*20);
			params.height=(int)(mText.getHeight()-density*10);
		}
		mText.setLayoutParams(params);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cut_btn:
			delayTime=MaxdelayTime;
			seekbar.setProgress(0);
			break;
		case R.id.add_btn:
			delayTime=MindelayTime;
			seekbar.setProgress(seekbar.getMax());
			break;
		case R.id.text_cut_btn:
			textSizeCut();
			break;
		case R.id.text_add_btn:
			textSizeAdd();
			break;
		default:
			break;
		}
	}
	public void Back(View v){
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing mRunnable ends the flashing loop, which otherwise keeps reposting itself.
		mHandler.removeCallbacks(mRunnable);
		mAdView.destroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mAdView.pause();
	}
}
