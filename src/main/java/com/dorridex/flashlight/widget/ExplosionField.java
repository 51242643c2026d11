package com.dorridex.flashlight.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A transparent layer over the whole window that bursts a view into particles of its own pixels;
 * the particles fly out from the view's place on screen and fade within a second.
 */
public class ExplosionField extends View {
	/**
	 * Each view is sampled on a 12 by 12 grid, giving at most 144 particles. Cells whose sample is
	 * fully clear are skipped.
	 */
	private static final int GRID = 12;
	/**
	 * This is the length of every burst in ms. Particles fade to clear by its end.
	 */
	private static final long DURATION = 1000;
	private final List<Explosion> mExplosions = new ArrayList<Explosion>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random mRandom = new Random();
	private final int[] mLocation = new int[2];

	private ExplosionField(Context context) {
		super(context);
	}

	/**
	 * Adds the field as the decor's last child so it draws above the content. Each call adds
	 * another full-window layer.
	 */
	public static ExplosionField attach2Window(Activity activity) {
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		ExplosionField explosionField = new ExplosionField(activity);
		rootView.addView(explosionField, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return explosionField;
	}

	public void explode(View view) {
		int w = view.getWidth(), h = view.getHeight();
		// A view that has not been laid out has no size, and createBitmap rejects zero sizes.
		if (w == 0 || h == 0) {
			return;
		}
		// The view draws itself into the bitmap whether or not it is visible.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		final Explosion explosion = new Explosion();
		// The size comes from the longer side. A 240 x 120 view gives 20 px cells and particles of
		// radius 10.
		float cell = Math.max(w, h) / (float) GRID;
		for (int row = 0; row < GRID; row++) {
			for (int col = 0; col < GRID; col++) {
				// This samples the middle of each cell. For w = 240, column 0 reads x = 10 and
				// column 11 reads x = 230.
				int px = (int) ((col + 0.5f) * w / GRID), py = (int) ((row + 0.5f) * h / GRID);
				int color = bitmap.getPixel(px, py);
				if (Color.alpha(color) == 0) {
					continue;
				}
				// Each particle flies away from the view's centre, roughly along the line through
				// its own place, covering half to twice the view's size over the whole burst.
				float speed = (0.5f + mRandom.nextFloat() * 1.5f) * Math.max(w, h);
				// The random term turns the direction by up to half a radian either way.
				double angle = Math.atan2(py - h / 2f, px - w / 2f) + (mRandom.nextFloat() - 0.5f);
				explosion.particles.add(new Particle(location[0] + px, location[1] + py,
						(float) (speed * Math.cos(angle)), (float) (speed * Math.sin(angle)), cell / 2, color));
			}
		}
		// The colours now live in the particles, so the bitmap is no longer read.
		bitmap.recycle();
		explosion.animator.setDuration(DURATION);
		explosion.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});
		explosion.animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A finished burst is dropped so it stops being drawn. The invalidate then clears
				// its last frame.
				mExplosions.remove(explosion);
				invalidate();
			}
		});
		// The burst is listed before start so the first update already draws it.
		mExplosions.add(explosion);
		explosion.animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Particles are kept in screen coordinates; this field may not start at the screen's corner.
		getLocationOnScreen(mLocation);
		for (Explosion explosion : mExplosions) {
			float f = explosion.animator.getAnimatedFraction();
			for (Particle p : explosion.particles) {
				mPaint.setColor(p.color);
				// setAlpha must come after setColor, which would reset it. At f = 0.5 an opaque
				// particle draws at alpha 127.
				mPaint.setAlpha((int) (Color.alpha(p.color) * (1 - f)));
				canvas.drawCircle(p.x + p.dx * f - mLocation[0], p.y + p.dy * f - mLocation[1],
						p.radius * (1 - f / 2), mPaint);
			}
		}
	}

	/**
	 * One burst: its particles and the animator that moves them from 0 to 1 of their way.
	 */
	private static class Explosion {
		final List<Particle> particles = new ArrayList<Particle>();
		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
	}

	/**
	 * A dot of the view's colour at (x, y) on screen, moving (dx, dy) over the whole burst.
	 */
	private static class Particle {
		final float x, y, dx, dy, radius;
		final int color;

		Particle(float x, float y, float dx, float dy, float radius, int color) {
			this.x = x;
			this.y = y;
			this.dx = dx;
			this.dy = dy;
			this.radius = radius;
			this.color = color;
		}
	}
}
