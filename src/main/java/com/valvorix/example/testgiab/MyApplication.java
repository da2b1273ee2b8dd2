package com.valvorix.example.testgiab;

import android.app.Application;

public class MyApplication extends Application {
	MyBillingService bs;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		bs = new MyBillingService(this);
	}
	
	@Override
	public void onTerminate() {
		if (bs != null) {
			bs.dispose();
		}
		bs = null;
		super.onTerminate();
	}
}
