/*
 * Floats heart buttons up the screen. Once startAnim runs, a runnable on the view's handler adds
 * one heart every 300 ms, each with a random size and horizontal position just below the screen,
 * and animates it upward before removing it. Clicks on any heart are passed to the listener set
 * with setViewClick. stopAnim ends the chain.
 */
package com.dorridex.flashlight.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorridex.flashlight.R;

import java.util.concurrent.LinkedBlockingQueue;

public class LoveView extends FrameLayout implements View.OnClickListener {
	private int width, height;
	/**
	 * Holds hearts for reuse. The head entry is reused only when it is no longer attached to a
	 * parent.
	 */
	private LinkedBlockingQueue<Button> mHeartQueue = new LinkedBlockingQueue<Button>();
	private Handler mHandler = new Handler();
	private Context mContext = null;
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			final Button queuedHeart = mHeartQueue.peek();
			// The side length is random across the screen width, then clamped to between one
			// eighth and three quarters of it. With width 1080, a value of 50 becomes 135 and 900
			// becomes 810.
			int imgwidth = (int) (Math.random() * width);
			if (imgwidth < width / 8) {
				imgwidth = width / 8;
			}

			if (imgwidth > 3f * width / 4f) {
				imgwidth = (int) (3f * width / 4f);
			}
			if (queuedHeart != null && queuedHeart.getParent() == null) {
				final Button heart = mHeartQueue.poll();

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) heart
						.getLayoutParams();
				params.width = imgwidth;
				params.height = imgwidth;
				params.topMargin = height;

				// The left margin is random below width minus half the heart, so a heart may
				// extend past the right edge by up to half its size. Width 1080 and size 400 give
				// a margin under 880.
				params.leftMargin = (int) (Math.random() * (width - imgwidth / 2));
				heart.setLayoutParams(params);

				LoveView.this.addView(heart);

				ObjectAnimator animator = ((ObjectAnimator) (heart
						.getTag(R.integer.anim)));
				animator.start();

			} else {

				final Button heart = new Button(mContext);
				heart.setBackgroundResource(R.drawable.love_img);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.width = imgwidth;
				params.height = imgwidth;
				params.topMargin = height;

				params.leftMargin = (int) (Math.random() * (width - imgwidth / 2));
				heart.setLayoutParams(params);

				final ObjectAnimator animator = ObjectAnimator.ofFloat(
						heart, "translationY", 0, -height * 2);
				animator.setDuration(5000);
				animator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						removeView(heart);

					}

					@Override
					public void onAnimationCancel(Animator animation) {
						removeView(heart);

					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				heart.setOnClickListener(LoveView.this);
				heart.setTag(R.integer.anim, animator);
				LoveView.this.addView(heart);
				animator.start();
			}

			// The runnable reposts itself, so each startAnim call starts another chain. stopAnim
			// removes all pending posts of it.
			mHandler.postDelayed(mRunnable, 300);
		}
	};

	public LoveView(Context context) {
		super(context);
		mContext = context;
		init();

	}

	public LoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		// The cast needs an Activity context. The sizes are the display's, not this view's.
		WindowManager wm = ((Activity) getContext())
				.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
	}

	public void startAnim() {
		mHandler.post(mRunnable);
	}

	public void stopAnim() {
		mHandler.removeCallbacks(mRunnable);
	}

	private onViewOnclick mViewclick = null;

	public void setViewClick(onViewOnclick click) {
		mViewclick = click;
	}

	@Override
	public void onClick(View v) {
		if (mViewclick != null) {
			mViewclick.onClick(v);
		}

	}

	public static interface onViewOnclick {
		public void onClick(View v);
	}
}
