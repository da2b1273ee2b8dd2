package com.valvorix.giablib;

public interface BillingServiceListener {
	public void onPurchaseSucceed(Purchase purchase);
	
	public void onPurchaseFailed(IabResult result, Purchase purchase);
	
	public void onPurchaseCancelled(IabResult result);

	public void onStartHandlingPurchase(Purchase purchase);
	
	public void onGoogleInAppBillingSetupFailed(IabResult result);
}
