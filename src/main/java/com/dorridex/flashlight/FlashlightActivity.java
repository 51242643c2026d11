/*
 * Runs a flashlight screen: a toggle drives the camera torch, or shows the mScreenFlash view when
 * no camera is ready, and a dragged wheel picks mode 0 for steady light, 1 to 9 for blinking at
 * shrinking intervals, or maxMode for an SOS pattern. Blinking is a ping-pong between
 * lightRunnable and darkRunnable on blinkHandler, and each one stops rescheduling once isPause or
 * isSolidMode is set. The orientation sensor writes mTargetDirection, and mCompassViewUpdater
 * eases the compass pointer toward it every 20 ms from onResume until onPause. The camera is
 * opened by prepareCamera and released in onDestroy, and the camera permission is checked on
 * resume. Interstitial and banner ads load in onCreate: the first Facebook interstitial shows as
 * soon as it loads, AdMob is the fallback, and a second pair is kept for when a launched screen
 * returns result code 100.
 */
package com.dorridex.flashlight;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dorridex.flashlight.app.FlashLightApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class FlashlightActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = FlashlightActivity.class.getSimpleName();
    private final String CATEGORY = "InApp";
    private final String FACEBOOK_ACTION = "facebookRequest";
    private final String PLAY_ACTION = "AppPlayAction";
    private final String CAMERA = "CameraAction";
    /**
     * Set when the touch stream must be re-based, so the next single-finger event copies its
     * position into mPreviousX/Y before any delta is taken; this prevents a jump in the wheel
     * offset.
     */
    private Boolean mNeedsInitPointer = false;
    /**
     * Set only by the Facebook error callback; from then on, each AdMob load completion also tries
     * to show the AdMob interstitial.
     */
    private boolean mAdmobCanShow = false;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ToggleButton mLightSwitch;
    private ToggleButton mSoundSwitch;
    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    private WheelView mWheel;
    private AdView mAdView;
    private InterstitialAd mFaceBookinterstitialAd;
    private InterstitialAd mFaceBookinterstitialAd2;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd2;
    private View mScreenFlash;
    private View mLightFlag;
    private View mAdLoading;
    private ImageView other_bg;

    private int mActivePointerId;
    /**
     * Last x of the dragging finger; each ACTION_MOVE adds the difference from it to the wheel
     * offset.
     */
    private float mPreviousX = -1;
    private float mPreviousY = -1;
    private SoundPool mSoundPool;
    private int mSoundOnId = 0;
    private int mSoundOffId = 0;
    Camera mCamera;
    Context mContext;
    TextView txtmode;
    Vibrator vibrator;
    Camera.Parameters cameraParameters;

    Typeface modeTypeface;
    Integer modeint = 0, milliseconds;
    Boolean isSolidMode = false, isPause = true;
    Boolean isSosMode=false;
    private boolean isPausedByAd = false;
    /**
     * SOS timings in milliseconds, indexed by mSosIndex; each entry is used as both the on time
     * and the off time of one flash, giving three short, three long and three short flashes.
     */
    private int[] mSosSequence = new int[]{500, 500, 500, 1000, 1000, 1000, 500, 500, 500};
    /**
     * Position in mSosSequence; onModeChange resets it to 0, and darkRunnable advances it modulo
     * the array length, so it stays in 0..8.
     */
    private int mSosIndex = 0;
    /**
     * Posts the blink runnables on the main thread; removing pending callbacks before each post
     * keeps at most one lightRunnable and one darkRunnable queued.
     */
    final Handler blinkHandler = new Handler();
    private AdRequest adRequest = null;
    private long loadAdStartTime = 0;
    /**
     * maxPxOffset is set to the screen width in onCreate and scales the wheel offset in
     * pxToModeint; while it is 0, drags are ignored and the mode stays 0.
     */
    int maxPxOffset = 0, minPxOffset = 0;
    /**
     * Multiplier on the offset-to-mode ratio; at 1, one full screen width of drag reaches the top
     * mode.
     */
    float mXScale = 1;
    /**
     * Highest wheel mode, which is shown as "SOS"; onModeChange has blink intervals only for the
     * modes 1 to 9 below it.
     */
    int maxMode = 10;
    /**
     * Mirrors whether mCamera holds an open camera; prepareCamera and releaseCamera keep the two
     * in step, and flashOn/flashOff use this flag to choose between the torch and the screen
     * fallback.
     */
    boolean isCameraReady = false;
    /**
     * True between onCreate/onResume and onPause; both ad-show paths check it so no interstitial
     * opens over a paused screen.
     */
    private boolean isActivityRunning = false;

    private AccelerateInterpolator mInterpolator;
    /**
     * Latest sensor heading in degrees in [0, 360), written by the sensor listener and read by
     * mCompassViewUpdater.
     */
    private  float mTargetDirection;
    private CompassView mPointer;
    /**
     * Heading currently drawn by the pointer; it moves toward mTargetDirection a fraction of the
     * gap per tick.
     */
    private float mDirection;

    protected final Handler mHandler = new Handler();
    /**
     * Only decides which interpolator input the compass easing step uses; it does not cap the step
     * itself.
     */
    private final float MAX_ROTATE_DEGREE = 1.0f;
    /**
     * Set in onPause so the compass runnable stops reposting itself; onResume clears it and starts
     * a new loop.
     */
    private boolean mStopDrawing;
    private boolean mIsShowDialog = false;
    private AlertDialog.Builder builder;

    protected Runnable mCompassViewUpdater = new Runnable() {
        @Override
        public void run() {

            // The loop keeps reposting every 20 ms while drawing is allowed, even when the pointer
            // is already on target, so a new sensor value is picked up without restarting it.
            if (mPointer != null&&!mStopDrawing) {
                if (mDirection != mTargetDirection) {

                    // calculate the short routine to target from current direction
                    float to = mTargetDirection;
                    // Wraps the target by a full turn so the pointer turns the short way round:
                    // going from 350 to 10 gives to = 370, a gap of +20 rather than -340.
                    if (to - mDirection > 180) {
                        to -= 360;
                    } else if (to - mDirection < -180) {
                        to += 360;
                    }

                    // The step is the whole gap times getInterpolation of the input chosen below;
                    // AccelerateInterpolator's default returns the input squared, so 0.3 gives
                    // 0.09. Example: from 350 to 370 the gap is 20, the step is 1.8, and
                    // normalizeDegree leaves 351.8.
                    float diff = to - mDirection;
                    if (Math.abs(diff) > MAX_ROTATE_DEGREE) {
                        diff = diff > 0 ? MAX_ROTATE_DEGREE : -MAX_ROTATE_DEGREE;
                    }

                    // ease the pointer towards the target direction

                    mDirection = normalizeDegree(mDirection
                            + ((to - mDirection) * mInterpolator.getInterpolation(Math.abs(diff) > MAX_ROTATE_DEGREE ? 0.4f : 0.3f)));
                    mPointer.updateDirection(mDirection);
                }
                // Reposts itself on mHandler; mStopDrawing or a null mPointer ends the chain at
                // the next run.
                mHandler.postDelayed(mCompassViewUpdater, 20);
            }

        }
    };

    /**
     * Takes the first sensor of the deprecated orientation type. If there is none,
     * mOrientationSensor stays null, the analytics event is sent, and onResume/onPause skip sensor
     * registration.
     */
    private void initServices() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors != null && sensors.size() > 0) {
            mOrientationSensor = sensors.get(0);
        } else {
            Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, "SensorAction", "not found Sensor!");
        }
    }

    /**
     * Adding 720 before the modulo keeps the result in [0, 360) for any input above -720; for
     * example, -90 becomes 630 % 360 = 270, and 370 becomes 1090 % 360 = 10.
     */
    private float normalizeDegree(float degree) {
        return (degree + 720) % 360;
    }

    private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] of an orientation event is the azimuth in degrees; it is negated so the
            // pointer turns against the device, e.g. 90 becomes 270 after normalizing.
            float direction = event.values[0] * -1.0f;
            mTargetDirection = normalizeDegree(direction);
        }
    };

    /**
     * Must run after setContentView. Both drag areas share one touch listener, so either area
     * moves the same wheel, and mInterpolator is created here because mCompassViewUpdater needs it
     * from the first tick.
     */
    private void initView() {
        mWheel = (WheelView) findViewById(R.id.wheel_view);
        mScreenFlash = findViewById(R.id.screen_flash);
        mAdLoading = findViewById(R.id.ad_loading);
        mAdView = (AdView) findViewById(R.id.adView);
        txtmode = (TextView) findViewById(R.id.txtmode);
        other_bg = (ImageView) findViewById(R.id.other_bg);
        findViewById(R.id.other).setOnClickListener(this);
        mPointer = (CompassView) findViewById(R.id.compass_pointer);
        findViewById(R.id.drag_area).setOnTouchListener(mOnDragTouchListener);
        findViewById(R.id.drag_area2).setOnTouchListener(mOnDragTouchListener);
        mSoundSwitch = (ToggleButton) findViewById(R.id.sound_switch);
        mInterpolator = new AccelerateInterpolator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts in steady mode (mode 0) and not paused, so the first light switch callback turns
        // on a steady light.
        modeTypeface = Typeface.createFromAsset(getAssets(), "fonts/ERASDEMI.TTF");
        modeint = 0;
        milliseconds = 100;
        isSolidMode = true;
        isSosMode = false;
        isPause=false;
        mContext = getApplicationContext();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int w_screen = displaymetrics.widthPixels;
        // The full screen width is the largest wheel offset, so one width of drag covers every
        // mode; minPxOffset mirrors it on the negative side.
        maxPxOffset = w_screen;
        minPxOffset = -maxPxOffset;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(params);

        isActivityRunning = true;

        // At most 20 sounds can play at once. The IDs returned by load are what playSound plays
        // later.
        mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 100);
        mSoundOnId = mSoundPool.load(FlashlightActivity.this, R.raw.light_switch_on, 1);
        mSoundOffId = mSoundPool.load(FlashlightActivity.this, R.raw.light_switch_off, 1);
        // The view lookups in initView and below need this layout in place first.
        setContentView(R.layout.main);
        initView();
        txtmode.setTypeface(modeTypeface);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        txtmode.setText("" + modeint);

        // The wheel offset is limited to the screen width, matching maxPxOffset used in
        // pxToModeint.
        mWheel.setLimit(w_screen);
        mWheel.invalidate();

        mLightSwitch = (ToggleButton) findViewById(R.id.light_switch);
        // Turning on opens the camera if needed, clears isPause and reapplies the mode, which
        // starts the torch or blinking through check(). Turning off sets isPause so pending blink
        // runnables stop, then switches the flash off. Both paths vibrate for 15 ms and click if
        // sound is on.
        mLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    prepareCamera();
                    isPause=false;
                    onModeChange();
                    vibrator.vibrate(15);
                    if (mSoundSwitch.isChecked()) {
                        playSound();
                    }
                } else {
                    isPause=true;
                    flashOff();
                    vibrator.vibrate(15);
                    if (mSoundSwitch.isChecked()) {
                        playSound();
                    }
                }
            }
        });

        // The listener is attached first, so if the layout starts the switch unchecked this call
        // runs the turn-on path above during onCreate.
        mLightSwitch.setChecked(true);

        mSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                SharedpreUtils.setStoredSound(isChecked, FlashlightActivity.this);
            }
        });

        // The listener above writes the value back to storage, so restoring the stored state here
        // leaves it unchanged.
        mSoundSwitch.setChecked(SharedpreUtils.getStoredSound(this));

        initServices();

        // One AdRequest is reused for the banner and every AdMob interstitial load in this class.
        adRequest = new AdRequest.Builder()
                .addTestDevice("72585D5F90414815DF5173D4A355DF17")
                .addTestDevice("C5E97FC52B89D7E5534B0188EBC062D5")
                .addTestDevice("7C04C2F81F858037D2C44AC1C3CB21AE")
                .addTestDevice("8FB4C6929089412942609245ECFAEB53").build();
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_unit_id));
        mInterstitialAd.setAdListener(mInterstitialListener);
        mInterstitialAd2 = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd2.setAdUnitId(getString(R.string.ad_interstitial_unit_id));
        // Each ad library gets two interstitials: the first is for the launch flow through the
        // listeners, the second is held for onActivityResult. Only the first Facebook one has a
        // listener.
        mFaceBookinterstitialAd = new InterstitialAd(this, getString(R.string.facebook_id));
        mFaceBookinterstitialAd2 = new InterstitialAd(this, getString(R.string.facebook_id));
        mFaceBookinterstitialAd.setAdListener(mFaceBookAdListener);
        AdSettings.addTestDevice("1464d47798e9da83761c074abc1f51e0");
        AdSettings.addTestDevice("d3593cdd9429ea4c90e43ddbd9cf2f52");

        // With ads disabled nothing is loaded, so neither listener fires and the second pair never
        // reports loaded.
        if (FlashLightApp.isAdEnable) {
            mInterstitialAd2.loadAd(adRequest);
            mFaceBookinterstitialAd2.loadAd();
            mAdView.loadAd(adRequest);
            mInterstitialAd.loadAd(adRequest);
            mFaceBookinterstitialAd.loadAd();
            Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, FACEBOOK_ACTION, "facebook ad is start request!");
        }
        // Taken after the load calls; the Facebook onAdLoaded reports the elapsed time from here.
        loadAdStartTime = System.currentTimeMillis();
    }

    public InterstitialAdListener mFaceBookAdListener = new InterstitialAdListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Log.e("facebook", "onInterstitialDisplayed");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Log.e("facebook", "onInterstitialDismissed");
            mAdLoading.setVisibility(View.GONE);
        }

        // A Facebook failure arms mAdmobCanShow and tries AdMob at once. If the AdMob ad is not
        // loaded yet, mInterstitialListener.onAdLoaded calls showAdmobAd again when it arrives.
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.e("facebook", "onError" + adError.getErrorCode() + ":" + adError.getErrorMessage());
            Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, FACEBOOK_ACTION, "FaceBook Ad Request Error! code:" + adError.getErrorCode() + ":" + adError.getErrorMessage());
            // fall back to the AdMob interstitial
            mAdmobCanShow = true;
            showAdmobAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.e("facebook", "onAdLoaded");
            Analytics.getInstance(getApplicationContext()).sendTimeEvent(CATEGORY, System.currentTimeMillis() - loadAdStartTime, FACEBOOK_ACTION, "load facebookad time");
            // The Facebook interstitial opens as soon as it loads, provided the camera is open and
            // the activity is running.
            showFacebookAd();
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.e("facebook", "onAdClicked");
            mAdLoading.setVisibility(View.GONE);
        }
    };

    /**
     * Needs an open camera and a running activity. It shows the mAdLoading overlay if the ad is
     * ready, then shows the ad one second later; the delayed run checks isLoaded and
     * isActivityRunning again because the activity may have paused meanwhile.
     */
    private void showAdmobAd() {
        if (mCamera != null && isActivityRunning) {
            if (mInterstitialAd.isLoaded()) {
                mAdLoading.setVisibility(View.VISIBLE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAd.isLoaded() && isActivityRunning) {
                        mInterstitialAd.show();
                    }
                }
            }, 1000);
        }
    }

    private void showFacebookAd() {
        if (mCamera != null && isActivityRunning) {
            if (mFaceBookinterstitialAd.isAdLoaded()) {
                mFaceBookinterstitialAd.show();
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, FACEBOOK_ACTION, "facebook ad is show!");
            }
        }
    }

    /**
     * Attached only to mInterstitialAd; onPause detaches it, so a load finishing after pause does
     * not try to show anything.
     */
    private AdListener mInterstitialListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (mAdmobCanShow) {
                // Code to be executed when an ad finishes loading.
                showAdmobAd();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Code to be executed when an ad request fails.
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when the ad is displayed.
            Log.d("Ads", "onAdOpened");
            mAdLoading.setVisibility(View.GONE);
        }

        @Override
        public void onAdClosed() {
            mAdLoading.setVisibility(View.GONE);
            // Saves the time of this display through SharedpreUtils after the user closes the
            // AdMob interstitial.
            SharedpreUtils.setLastShowTime(getApplicationContext());
        }

        @Override
        public void onAdLeftApplication() {
            // Code to be executed when the user has left the app.
        }
    };

    //正在滑动中
    private View.OnTouchListener mOnDragTouchListener = new View.OnTouchListener() {
        // Returns true, consuming the event, only for single-finger events while maxPxOffset is
        // non-zero. A second finger sets mNeedsInitPointer so lifting back to one finger does not
        // turn the whole finger distance into one delta.
        public boolean onTouch(View v, MotionEvent ev) {

            boolean consumed = false;

            if (ev.getPointerCount() != 1) {
                mNeedsInitPointer = true;
                Log.d("Debug", "multi touch detected: " + ev.getPointerCount());
            } else {

                float _x = ev.getX();
                float _y = ev.getY();

                if (maxPxOffset != 0) {
                    // Re-bases before the switch, so the first event after a down or multi-touch
                    // gives dx = 0.
                    if (mNeedsInitPointer) {
                        mPreviousX = _x;
                        mPreviousY = _y;
                        mNeedsInitPointer = false;
                    }

                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mActivePointerId = ev.getPointerId(0);
                            // Arms the re-base for the next event instead of using this down
                            // position as the previous point.
                            mNeedsInitPointer = true;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            float dx = _x - mPreviousX;
                            mPreviousX = _x;
                            mPreviousY = _y;

                            // Only the horizontal delta moves the wheel; the mode is recomputed
                            // from the new offset each time.
                            mWheel.addOffset(dx);
                            int mode = pxToModeint(mWheel.getOffset());
                            // Mode logic and the click sound run only when the mode value actually
                            // changes, not on every move event.
                            if (mode != modeint) {
                                modeint = mode;
                                onModeChange();
                                if (mSoundSwitch.isChecked()) {
                                    playSound();
                                }
                            }
                            // The top mode is labelled SOS in a smaller text size; other modes
                            // show their number.
                            if (modeint == maxMode) {
                                txtmode.setText("SOS");
                                txtmode.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                            } else {
                                txtmode.setText("" + modeint);
                                txtmode.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                            }
                            mWheel.invalidate();
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            break;

                    }

                    consumed = true;
                }
            }

            return consumed;
        }
    };

    /**
     * Maps a wheel offset to a mode from 0 to maxMode by splitting one screen width into maxMode +
     * 1 bands. With width 1080: offset 540 gives amount 0.5 and (int) 5.5 = 5; offset 1080 gives
     * 11, clamped to 10. Negative offsets mirror positive ones through Math.abs, so -540 is also
     * 5.
     */
    private int pxToModeint(float offset) {
        int mode;
        if (maxPxOffset == 0) {
            mode = 0;
        } else {
            float amount = offset / maxPxOffset * mXScale;

            // Caps only the positive side; a large negative amount still ends at maxMode through
            // the clamp below.
            if (amount > 1) {
                amount = 1;
            }
            mode = Math.abs((int) ((maxMode + 1) * amount));
            if (mode > maxMode) {
                mode = maxMode;
            }
        }
        return mode;
    }

    // maps the current mode to a blink interval, solid light or SOS
    private void onModeChange() {
        isSosMode = false;
        mSosIndex = 0;
        isSolidMode = false;
        if (modeint == 0) {
            isSolidMode = true;
            milliseconds = 500;
        } else if (modeint < maxMode) {
            if (modeint == 1) {
                milliseconds = 1000;
            }
            if (modeint == 2) {
                milliseconds = 800;
            }
            if (modeint == 3) {
                milliseconds = 600;
            }
            if (modeint == 4) {
                milliseconds = 420;
            }
            if (modeint == 5) {
                milliseconds = 330;
            }
            if (modeint == 6) {
                milliseconds = 280;
            }
            if (modeint == 7) {
                milliseconds = 200;
            }
            if (modeint == 8) {
                milliseconds = 150;
            }
            if (modeint == 9) {
                milliseconds = 100;
            }
        } else if (modeint == maxMode) {
            // In SOS the delays come from mSosSequence instead of milliseconds.
            milliseconds = 50;
            isSosMode = true;
        }
        // With the switch off, only the state is updated; the light starts when the switch or
        // onResume calls this again.
        if (mLightSwitch.isChecked()) {

            check();
        }
    }

    /**
     * Chooses the clip from the light switch state, not from what caused the call, so wheel clicks
     * while the light is on play the on sound.
     */
    private void playSound() {
        if (mLightSwitch.isChecked()) {
            mSoundPool.play(mSoundOnId, 1, 1, 1, 0, 1);
        } else {
            mSoundPool.play(mSoundOffId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Does nothing once isCameraReady is set. Otherwise it opens the default camera only when
     * FlashLightApp.isSupportFlashlight allows it and none is held yet. A failed open is only
     * printed, and the result is reported through isCameraReady and the return value.
     */
    private boolean prepareCamera() {
        Log.d("Function", "prepareCamera");
        boolean isFlashlightValid = true;
        if (!isCameraReady) {
            if (FlashLightApp.isSupportFlashlight(mContext)) {
                if (mCamera == null) {
                    try {
                        mCamera = Camera.open();
                        Log.v("ObjectCode", "LedCamera:whyCamera=" + mCamera.hashCode());
                        Log.v("ObjectCode", "LedCamera:activityObj=" + mCamera.hashCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("DEBUG", "no camera");
            }
            if (mCamera == null) {
                Log.e("DEBUG", "camera not found");
                isFlashlightValid = false;
                isCameraReady = false;
            } else {
                isCameraReady = true;
            }
        }
        return isFlashlightValid;
    }

    /**
     * The builder and mIsShowDialog guard against stacking dialogs. mIsShowDialog is set here and
     * cleared nowhere in this class, so the dialog appears at most once per activity instance. The
     * analytics event is still sent on every call.
     */
    public void showCameraInUseDialog() {
        if (builder == null && !mIsShowDialog) {
            mIsShowDialog = true;
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
            builder.setMessage(R.string.camera_useing);
            builder.setTitle(R.string.dialog_title);
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    builder = null;
                    // After the explanation the permission is asked for again, if it is missing.
                    if (FlashLightApp.getAndroidSDKVersion() >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
                            FlashlightActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 100 matches the check in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(FlashlightActivity.this, new String[]{Manifest.permission.CAMERA}, 100);
                    }
                }
            });
            builder.show();
        }
        Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, CAMERA, "Camera not found!");
    }

    /**
     * Clears isCameraReady before releasing, so later flashOn/flashOff calls go to the screen
     * fallback until prepareCamera succeeds again.
     */
    private void releaseCamera() {
        Log.d("Function", "releaseCamera");
        isCameraReady = false;
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * With a ready camera, it starts a preview and sets torch mode; otherwise it shows
     * mScreenFlash instead.
     */
    private void flashOn() {
        Log.d("Function", "flashOn");
        if (isCameraReady) {
            mScreenFlash.setVisibility(View.GONE);
            // The preview surface is found and hooked up once; later calls reuse mSurfaceHolder.
            if (mCamera != null && mSurfaceView == null) {
                // create camera preview
                mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
                mSurfaceHolder = mSurfaceView.getHolder();
                mSurfaceHolder.addCallback(this);
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            // A preview failure is only logged, and the torch parameters are still tried below.
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Error starting camera preview: " + e.getMessage(), e);
            }
            try {
                cameraParameters = mCamera.getParameters();

                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(cameraParameters);
            } catch (Exception e) {
                // On failure the camera is released, which clears isCameraReady, so the recursive
                // call takes the else branch and shows mScreenFlash; the recursion goes only one
                // level deep.
                releaseCamera();
                Crashlytics.logException(e);
                Log.e(TAG, "Error mCamera.setParameters: " + e.getMessage(), e);
                flashOn();
            }
        } else {
            mScreenFlash.setVisibility(View.VISIBLE);
        }
    }

    private void flashOff() {
        Log.d("Function", "flashOff");
        // The screen fallback is hidden in every case, so turning off works whether the torch or
        // the screen was lit.
        mScreenFlash.setVisibility(View.GONE);
        if (isCameraReady) {
            try {
                cameraParameters = mCamera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(cameraParameters);
            } catch (Exception e) {
                // As in flashOn, releasing clears isCameraReady, so the recursive call only hides
                // the screen view and returns.
                releaseCamera();
                Log.e(TAG, "Error mCamera.setParameters: " + e.getMessage(), e);
                flashOff();
            }
        }
    }

    /**
     * In SOS mode the wait is the current pattern entry, otherwise the mode's interval; the delay
     * before the next light-on equals the off time.
     */
    private void light() {
        blinkHandler.removeCallbacks(lightRunnable);
        blinkHandler.postDelayed(lightRunnable, isSosMode ? mSosSequence[mSosIndex] : milliseconds);
    }

    private void dark() {
        blinkHandler.removeCallbacks(darkRunnable);
        blinkHandler.postDelayed(darkRunnable, isSosMode ? mSosSequence[mSosIndex] : milliseconds);
    }

    /**
     * Turns the light on and schedules darkRunnable. If solid mode or pause was set meanwhile, it
     * does nothing and the blink chain ends.
     */
    private Runnable lightRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSolidMode && !isPause) {
                flashOn();
                dark();
            }
        }
    };

    /**
     * Turns the light off, schedules lightRunnable with the same index, then advances the SOS
     * index. Each entry therefore times one on phase and the following off phase: index 0 gives
     * 500 ms on and 500 ms off, then index 1.
     */
    private Runnable darkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSolidMode && !isPause) {
                flashOff();
                light();
                if (isSosMode) {
                    mSosIndex = (mSosIndex + 1) % mSosSequence.length;
                }
            }
        }
    };

    private void continuous() {
        Log.d("Function", "continuous");
        flashOn();
    }

    /**
     * Steady mode lights at once. Blinking mode drops any queued light-on and runs one
     * immediately, which starts the on/off chain with the current interval.
     */
    private void check() {
        Log.d("Function", "check");
        if (isSolidMode) {
            continuous();
        } else {
            blinkHandler.removeCallbacks(lightRunnable);
            lightRunnable.run();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Function", "onDestroy");
        // Setting isPause makes any blink runnable still queued a no-op before the camera and
        // sound pool are released.
        isPause = true;
        mAdView.destroy();
        mSoundPool.release();
        releaseCamera();
    }

    @Override
    protected void onPause() {
        Log.d("Function", "onPause");
        Log.d("Ads", "onPause, set loading GONE");
        // Marking the activity as not running blocks delayed ad shows. The sensor listener is
        // removed, and mStopDrawing ends the compass loop; the camera stays open until onDestroy.
        isActivityRunning = false;
        mAdLoading.setVisibility(View.GONE);
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
        }
        mAdView.pause();
        if (isPausedByAd) {
            isPausedByAd = false;
        }
        mStopDrawing = true;
        if (mOrientationSensor != null) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        isPause=false;
        mAdView.resume();
        Log.v("OnResume", "True");
        prepareCamera();
        if (mOrientationSensor != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener,
                    mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }

        mStopDrawing = false;
        // Starts a new compass loop; the one stopped in onPause no longer reposts itself.
        mHandler.postDelayed(mCompassViewUpdater, 20);
        // After 200 ms, if the switch is on, the light is reapplied through onModeChange, so the
        // torch or blinking resumes after returning to the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLightSwitch.isChecked()) {
                    prepareCamera();
                    onModeChange();
                    vibrator.vibrate(15);
                }
            }
        }, 200);
        // From API level M on, a missing camera permission shows the rationale dialog or the
        // system request, and the method returns early. Below M, a camera that failed to open is
        // reported through the same dialog.
        if (FlashLightApp.getAndroidSDKVersion() >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showCameraInUseDialog();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
                }
                return;
            }
        } else {
            if (mCamera == null) {
                showCameraInUseDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 100 is handled. A grant opens the camera; a denial or empty result
        // shows the dialog again, which is still limited by its one-time guard.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareCamera();
            } else {
                showCameraInUseDialog();
            }
        }
    }

    /**
     * Stops and restarts the preview on mSurfaceHolder; exceptions from either step are sent to
     * Crashlytics.
     */
    private void restartPreview() {
        Log.d("Function", "restartPreview");
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                if (null == mSurfaceHolder.getSurface()) {
                    // preview surface does not exist
                    Log.d(TAG, "surface is not ready");
                }
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("Function", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("Function", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("Function", "surfaceDestroyed");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first back press while SharedpreUtils.isFirst holds is caught to show the rating
        // dialog; showGooglePlay clears the flag, so later presses act normally.
        if (keyCode == KeyEvent.KEYCODE_BACK&&SharedpreUtils.isFirst(this)) {
            showGooglePlay();
            result= true;
        } else {
            result=super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Shows a full-screen rating dialog that cannot be dismissed with back or an outside touch.
     * The rating button carries the dialog in its tag so onClick can dismiss it. The head view
     * pulses between 0.8 and 1.2 scale, pivoting on its top-left corner, until the dialog is
     * cancelled.
     */
    private void showGooglePlay() {
        SharedpreUtils.setFirst(this);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentview = LayoutInflater.from(this).inflate(R.layout.play_dialog_layout, null);
        contentview.findViewById(R.id.dislike).setOnClickListener(FlashlightActivity.this);
        contentview.findViewById(R.id.rating).setOnClickListener(FlashlightActivity.this);
        contentview.findViewById(R.id.rating).setTag(dialog);
        View head = contentview.findViewById(R.id.head);
        head.setOnClickListener(FlashlightActivity.this);
        final ScaleAnimation animation = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        head.startAnimation(animation);
        dialog.setContentView(contentview);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                animation.cancel();
            }
        });
        Window window = dialog.getWindow();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        window.setLayout(width, height);
        window.setWindowAnimations(R.style.dialog_anim);
        dialog.show();
    }

    /**
     * One click handler serves the main screen's "other" button, the buttons of the
     * other-functions dialog and the rating dialog. Feature buttons reset mSosIndex and open their
     * screen with request code 1, so their result comes back through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "other function btn click");
                playSound();
                showOther();
                break;
            case R.id.led2:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "led btn click");
                playSound();
                mSosIndex = 0;
                Intent intent = new Intent(FlashlightActivity.this, LedActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.alarm:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "alarm btn click");
                playSound();
                mSosIndex = 0;
                intent = new Intent(FlashlightActivity.this, AlarmActivity.class);
                intent.putExtra("style", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.aid:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "aid btn click");
                playSound();
                mSosIndex = 0;
                intent = new Intent(FlashlightActivity.this, AlarmActivity.class);
                intent.putExtra("style", 2);
                startActivityForResult(intent, 1);
                break;
            case R.id.help:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "help btn click");
                playSound();
                mSosIndex = 0;
                intent = new Intent(FlashlightActivity.this, HelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.ballroom:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "ballroom btn click");
                playSound();
                mSosIndex = 0;
                intent = new Intent(FlashlightActivity.this, BallroomActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.love:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "love btn click");
                playSound();
                mSosIndex = 0;
                intent = new Intent(FlashlightActivity.this, LoveActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.head:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "head click!");
                break;
            case R.id.dislike:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "dislike click!");
                // Choosing dislike closes this activity and ends the whole process with
                // System.exit.
                finish();
                System.exit(0);
                break;
            case R.id.rating:
                Dialog dialog1 = (Dialog) v.getTag();
                dialog1.dismiss();
                try {
                    // Opens the app's store page; if no app handles the market URI, startActivity
                    // throws and a toast is shown instead.
                    Uri url = Uri.parse("market://details?id=" + getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, url);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), getString(R.string.not_found_play), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "rating click!");
                break;
        }
    }

    Dialog otherDialog = null;

    /**
     * The dialog and its listeners are built once and kept in otherDialog, and later calls only
     * show it again. other_bg is shown as a backdrop and hidden on cancel; an outside touch does
     * not cancel the dialog.
     */
    private void showOther() {
        other_bg.setVisibility(View.VISIBLE);
        if (otherDialog != null) {
            otherDialog.show();
        } else {
            otherDialog = new Dialog(FlashlightActivity.this, R.style.dialog);

            final View contentview = LayoutInflater.from(FlashlightActivity.this).inflate(R.layout.other_layout, null);
            contentview.findViewById(R.id.led2).setOnClickListener(FlashlightActivity.this);
            contentview.findViewById(R.id.alarm).setOnClickListener(FlashlightActivity.this);
            contentview.findViewById(R.id.aid).setOnClickListener(FlashlightActivity.this);
            contentview.findViewById(R.id.help).setOnClickListener(FlashlightActivity.this);
            contentview.findViewById(R.id.ballroom).setOnClickListener(FlashlightActivity.this);
            contentview.findViewById(R.id.love).setOnClickListener(FlashlightActivity.this);
            otherDialog.setContentView(contentview);
            otherDialog.setCancelable(true);
            otherDialog.setCanceledOnTouchOutside(false);
            otherDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    other_bg.setVisibility(View.GONE);
                }
            });
            otherDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The width is read when the dialog shows, after layout, so the content can
                    // start one full width off the left edge and slide in to 0 with an overshoot.
                    View content = contentview.findViewById(R.id.content);
                    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(content, "translationX", -content.getWidth(), 0);
                    translateAnimator.setDuration(1200);
                    translateAnimator.setInterpolator(new OvershootInterpolator(1.2f));
                    translateAnimator.setDuration(1000);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(translateAnimator);
                    content.setTranslationX(-content.getWidth());
                    animatorSet.start();
                }
            });
            Window window = otherDialog.getWindow();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            window.setLayout(width, height);
            window.setWindowAnimations(R.style.dialog_anim);
            otherDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 triggers an ad. The Facebook interstitial is preferred, then AdMob.
        // The shown instance is replaced by a fresh one that starts loading, so the next such
        // return has an ad ready; if neither is loaded, nothing is shown.
        if (resultCode == 100) {
            if (mFaceBookinterstitialAd2.isAdLoaded()) {
                mFaceBookinterstitialAd2.show();
                mFaceBookinterstitialAd2 = new InterstitialAd(this, getString(R.string.facebook_id));
                mFaceBookinterstitialAd2.loadAd();
            } else if (mInterstitialAd2.isLoaded()) {
                mInterstitialAd2.show();
                mInterstitialAd2 = new com.google.android.gms.ads.InterstitialAd(this);
                mInterstitialAd2.setAdUnitId(getString(R.string.ad_interstitial_unit_id));
                mInterstitialAd2.loadAd(adRequest);
            }
        }
    }

}
