/*
 * Example splash screen that shows the launcher icon and gives the base activity a delay value of
 * 1500.
 */
package com.valvorix.webbasedapp.example;

import com.valvorix.webbasedapp.BaseSplashScreenActivity;
import com.valvorix.webbasedapp.R;

public class ExampleSplashActivity extends BaseSplashScreenActivity {
	@Override
	protected int getSplashImageResourceId() {
		return R.drawable.ic_launcher;
	}

	@Override
	protected long getDelayTime() {
		return 1500;
	}
}
