/*
 * Launches the example splash and waits until it starts the next activity, then builds
 * ExampleMainActivity from that intent. It prints the intent's action and the web view's first
 * URL. Both activities are passed to Host.show with an image path under target.
 */
package com.valvorix.webbasedapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvorix.webbasedapp.example.ExampleApplication;
import com.valvorix.webbasedapp.example.ExampleMainActivity;
import com.valvorix.webbasedapp.example.ExampleSplashActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import steam.phatau.Host;

/**
 * Starts the web-app example: its splash, then the main web view that the splash starts. Run it
 * with: mvn test -Dtest=WebAppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ExampleApplication.class)
public class WebAppStart {
	@Test
	public void start() throws Exception {
		ExampleSplashActivity splash = Robolectric.setupActivity(ExampleSplashActivity.class);
		Host.show(splash, "target/webapp-splash.png");
		// The splash starts the next activity only after a delay, so this polls.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("splash started " + next.getAction());
		// The intent holds only an action; the activity resolved for it is set as the component
		// before building.
		next.setClassName(next.getPackage(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(next, 0).activityInfo.name);
		ExampleMainActivity main = Robolectric.buildActivity(ExampleMainActivity.class, next)
				.setup().get();
		// Printed rather than asserted, so the run only reports it.
		System.out.println("web view loads " + shadowOf(main.getWebView()).getLastLoadedUrl());
		Host.show(main, "target/webapp-main.png");
	}
}
