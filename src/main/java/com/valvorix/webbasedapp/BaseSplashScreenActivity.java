/*
 * Splash screen base that shows a full-screen image for a subclass-chosen delay, then starts the
 * main web view activity by its action, limited to this package, and finishes itself. A Timer
 * schedules the switch, posting it to the UI thread, and is cancelled on destroy.
 */
package com.valvorix.webbasedapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseSplashScreenActivity extends BaseActivity {

	/**
	 * Default only; onCreate replaces it with getDelayTime(), taken as milliseconds by
	 * Timer.schedule.
	 */
	private long mDelayTime = 800 ;
	private LinearLayout mImgView;

	private Timer mTimer;

	private int mImageResId = 0;
	protected abstract int getSplashImageResourceId();
	protected abstract long getDelayTime();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.mTimer = new Timer();
		this.mImageResId = this.getSplashImageResourceId();
		this.mDelayTime = this.getDelayTime();
		
		this.loadImage();
	}

	protected void loadImage() {
		// A resource id of zero or less skips the splash and goes straight to the main activity.
		if (this.mImageResId <= 0) {
			Intent it = new Intent(
					"com.valvorix.webbasedapp.MAIN_WEBVIEW");
			it.setPackage(this.getPackageName());
			this.startActivity(it);
			this.finish();
		} else {
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.mImgView = new LinearLayout(this);
			this.mImgView.setBackgroundResource(this.mImageResId);
			this.mImgView.setAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			// addContentView is not overridden by BaseActivity, so the image is added to the
			// window on top of the base layout rather than into its content area.
			this.addContentView(this.mImgView, params);

			this.mTimer.schedule(new TimerTask() {
				public void run() {
					// Timer tasks run on the Timer's own thread, so the view and activity work is
					// moved to the UI thread.
					BaseSplashScreenActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							BaseSplashScreenActivity.this.mImgView.setAnimation(AnimationUtils
									.loadAnimation(
											BaseSplashScreenActivity.this,
											android.R.anim.fade_out));
							Intent it = new Intent(
									"com.valvorix.webbasedapp.MAIN_WEBVIEW");
							it.setPackage(BaseSplashScreenActivity.this
									.getPackageName());
							BaseSplashScreenActivity.this.startActivity(it);
							BaseSplashScreenActivity.this.finish();
						}
					});
				}
			}, this.mDelayTime);
		}
	}

	public void onDestroy() {
		// Cancelling drops the pending task, so leaving early does not launch the main activity
		// afterwards.
		this.mTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected String getADMobUnitID() {
		// No unit id, so the splash never shows an ad banner.
		return null;
	}

}
