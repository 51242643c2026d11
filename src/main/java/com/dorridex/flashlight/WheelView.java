/*
 * Draws a horizontally scrolling row of evenly spaced line bitmaps, clipped to a band, with two
 * full-size overlay bitmaps painted over it. A caller sets padding, an optional scale and a limit,
 * then moves the row with addOffset. onDraw turns the offset into the phase of the repeating
 * pattern. onLayout must have run before drawing, since it creates the overlays.
 */
package com.dorridex.flashlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class WheelView extends View {
    Bitmap mLeftOverlay;
    Bitmap mRightOverlay;
    Bitmap mLine;
    int mLineWidth = 0, mLineHeight = 0;
    int mSpaceWidth = 0;
    /**
     * Distance from one line's left edge to the next, and the repeat period of the pattern. onDraw
     * takes the offset modulo this value, so it must stay above zero.
     */
    int mGroupWidth = 0;
    int mXOffset = 0;
    /**
     * Serves two roles: it is the upper clamp for mXOffset in addOffset, and the x past which
     * onDraw stops placing lines.
     */
    int mXMax = 0;
    int paddingLeft = 0;
    int paddingTop = 0;
    float mScale = 1.0f;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLine = BitmapFactory.decodeResource(getResources(),
                R.drawable.flashlight_tiao);
        mLineWidth = getResources().getDimensionPixelSize(
                R.dimen.strobe_line_width);
        mLineHeight = getResources().getDimensionPixelSize(
                R.dimen.strobe_line_height);
        mSpaceWidth = getResources()
                .getDimensionPixelSize(R.dimen.strobe_line_space);
        mGroupWidth = mLineWidth + mSpaceWidth;
    }

    @Override
    protected void onLayout(final boolean changed, int left, int top,
            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Overlays are decoded afresh on each layout and stretched to the view's current size.
        // With a zero width or height they keep their decoded size.
        mLeftOverlay = BitmapFactory.decodeResource(getResources(),
                R.drawable.flashlight_strobe_lf);
        mRightOverlay = BitmapFactory.decodeResource(getResources(),
                R.drawable.flashlight_strobe_rg);
        if (getWidth() > 0 && getHeight() > 0) {
            mRightOverlay = Bitmap.createScaledBitmap(mRightOverlay, getWidth(), getHeight(),
                    true);
            mLeftOverlay = Bitmap.createScaledBitmap(mLeftOverlay, getWidth(), getHeight(),
                    true);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        int w = mXOffset % mGroupWidth;
        int i = 0;
        // Starting one period left of the padding lets a partly visible line fill the left edge.
        // Example: group 30, offset 95 and paddingLeft 10 give w 5, with lines at -15, 15, 45 and
        // so on until x exceeds mXMax.
        int drawOffset = (w - mGroupWidth + paddingLeft);
        Paint paint = new Paint();
        // Lines are clipped to a band of mLineHeight below paddingTop, inset by paddingLeft on
        // both sides; the clip is undone before the overlays.
        canvas.save();
        canvas.clipRect(paddingLeft, paddingTop, getWidth() - paddingLeft,
                paddingTop + mLineHeight);
        Log.d("clip", paddingLeft + ":" + paddingTop + ":"
                + (getWidth() - paddingLeft) + ":" + (paddingTop + mLineHeight));
        while (true) {
            int x = (drawOffset + mGroupWidth * i);
            if (x > mXMax) {
                break;
            }
            canvas.drawBitmap(mLine, x, paddingTop, paint);
            i++;
        }
        canvas.restore();
        canvas.drawBitmap(mLeftOverlay, 0, 0, paint);
        canvas.drawBitmap(mRightOverlay, 0, 0, paint);
    }

    public void setLimit(final int max) {
        mXMax = max;
    }

    public void setScale(final float scale) {
        mScale = scale;
        // The line bitmap is reloaded from the resource before scaling, so the image always scales
        // from its original size. The int fields below are multiplied by the scale and truncated;
        // for example, a line height of 40 at scale 1.5 becomes 60.
        mLine = BitmapFactory.decodeResource(getResources(),
                R.drawable.flashlight_tiao);
        Matrix matrix = new Matrix();
        matrix.postScale(mScale, mScale);
        mLine = Bitmap.createBitmap(mLine, 0, 0, mLine.getWidth(),
                mLine.getHeight(), matrix, true);
        mGroupWidth = (int) (mGroupWidth * mScale);
        mSpaceWidth = (int) (mSpaceWidth * mScale);
        mLineWidth = (int) (mLineWidth * mScale);
        mLineHeight = (int) (mLineHeight * mScale);
        // Only the top padding is scaled here, so setPadding must be called before setScale for it
        // to be scaled. The left padding is used as given.
        paddingTop = (int) (paddingTop * mScale);
    }

    public void setPadding(final int left, final int top) {
        paddingLeft = left;
        paddingTop = top;
    }

    public void addOffset(final float xPx) {
        // The sum is truncated to int and then clamped to the range 0 to mXMax.
        mXOffset = (int) (mXOffset + xPx);
        if (mXOffset < 0) {
            mXOffset = 0;
        }
        if (mXOffset > mXMax) {
            mXOffset = mXMax;
        }
    }

    public float getOffset() {
        return mXOffset;
    }
}
