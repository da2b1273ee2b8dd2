package com.valvorix.giablib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.List;

public abstract class BillingService implements BillingServiceListener {
	private static final int REQUEST_CODE = 1583;
	private Handler mHandler = new Handler();
	private Context mContext;
	private BillingServiceListener mListener;
	private IabHelper mHelper;

	public BillingService(Context context) {
		mContext = context;
		mHelper = new IabHelper(context, getBase64PublicKey());
	}

	protected String getBase64PublicKey() {
		return null;
	}

	public void setBillingServiceListener(BillingServiceListener l) {
		mListener = l;
	}

	private boolean isSkuDelivered(Purchase p) {
		return p.isDelivered() && isItemDelivered(p);
	}

	@Override
	public void onStartHandlingPurchase(final Purchase purchase) {
		if (mListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onStartHandlingPurchase(purchase);
				}
			});
		}
	}
	
	public final void consumeItem(final String itemId, final IabHelper.OnConsumeFinishedListener listener) {
		getInventory(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result,
					final Inventory inv) {
				if (result.isSuccess()) {
					new Thread() {
						public void run() {
							List<Purchase> purchases = inv.getAllPurchases();
							for (final Purchase p : purchases) {
								if (p.getSku().equals(itemId)) {
									try {
										if (listener == null) {
											mHelper.consume(p);
										} else {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													mHelper.consumeAsync(p, listener);
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}
						}
					}.start();
				}
			}
		});
	}
	
	public final void consumeItem(Purchase p, IabHelper.OnConsumeFinishedListener listener) {
		consumeItem(p.getSku(), listener);
	}

	public final void retryHandlingItem(Purchase info) {
			handlingItem(info, new IabResult(
					200, "Success"));
	}

	private final void handlingItem(final Purchase info, final IabResult result) {
		Inventory.markUnfinishedPurchase(mContext, info, true);
		new Thread() {
			public void run() {
				onStartHandlingPurchase(info);
				if (verifyPurchase(info)) {
					Log.d("BillingService", "Delivering item: " + info.mSku);
					boolean delivered = deliverItem(info);
					if (delivered) {
						Log.d("BillingService", "Delivered item: " + info.mSku);
						onPurchaseSucceed(info);
							try {
								if (info.mIsConsumable) {
									Log.e("BillingService",
											"Consuming item: " + info.mSku);
									mHelper.consume(info);
									Inventory.markUnfinishedPurchase(
											mContext, info, false);
									Log.e("BillingService",
											"Consumed item: " + info.mSku);
								}
							} catch (IabException e) {
								Log.e("BillingService",
										"Consuming failed for item: " + info.mSku);
							}
					} else {
						result.mResponse = 1001;
						result.mMessage = "Error deliver item to user";
						onPurchaseFailed(result, info);
					}

				} else {
					result.mResponse = 1002;
					result.mMessage = "Error verify item";
					onPurchaseFailed(result, info);
				}
			}
		}.start();
	}

	protected abstract boolean deliverItem(Purchase p);

	protected abstract boolean isItemDelivered(Purchase p);

	protected boolean verifyPurchase(Purchase p) {
		boolean verified = false;

		String base64Key = getBase64PublicKey();
		if (base64Key != null) {
			try {
				Signature sig = Signature.getInstance("SHA1withRSA");
				PublicKey key = Security.generatePublicKey(base64Key);
				sig.initVerify(key);
				sig.update(p.getOriginalJson().getBytes());
				if (sig.verify(Base64.decode(p.getSignature()))) {
					verified = true;
				}
			} catch (NoSuchAlgorithmException e) {
			} catch (InvalidKeyException e) {
			} catch (SignatureException e) {
			} catch (Base64DecoderException e) {
			}
		} else {
			verified = true;
		}
		return verified;
	}

	protected String getDeveloperPayload(String productId) {
		return "";
	}

	public void requestPurchase(String sku, String itemType) {
		requestPurchase(sku, itemType, true);
	}

	public void requestPurchase(String sku, boolean consumable) {
		requestPurchase(sku, "inapp", consumable);
	}

	void requestPurchase(final String sku, final String itemType,
			final boolean consumable) {
		Log.d("BillingService", "requestPurchase: " + sku);
		if (sku == null || sku.length() <= 0)
			return;

		final IabHelper helper = mHelper;
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult setupResult) {
				if (setupResult.isSuccess()) {
					new Thread() {
						public void run() {
							final String developerPayload = getDeveloperPayload(sku);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										helper.launchPurchaseFlow(
												(Activity) mContext,
												sku,
												itemType,
												REQUEST_CODE,
												new IabHelper.OnIabPurchaseFinishedListener() {
													@Override
													public void onIabPurchaseFinished(
															IabResult result,
															Purchase info) {
														if (result.isSuccess()) {
															info.mIsConsumable = consumable
																	&& itemType
																			.equals("inapp");
															Log.d("BillingService", "is consumable: "+info.mIsConsumable);
															handlingItem(info, result);
														} else {
															if (result
																	.mResponse == IabHelper.IABHELPER_USER_CANCELLED) {
																Log.d("BillingService", "onPurchaseCancelled");
																onPurchaseCancelled(result);
															} else {
																Log.d("BillingService", "onPurchaseFailed. Code = "+result.getResponse());
																Purchase p = info;
																if (p == null) {
																	p = new Purchase();
																	p.mSku = sku;
																	p.mItemType = itemType;
																	p.mIsConsumable = consumable;
																	p.mPackageName = mContext.getPackageName();
																	p.makeToken();
																}
																onPurchaseFailed(result, p);
															}

														}
													}
												}, developerPayload);
									} catch (IllegalStateException e) {
										Log.d("BillingService", "IllegalStateException");
										IabResult res = new IabResult(
												1003,
												"IllegalStateException: Cannot start 2 purchases at the same time!");
										onPurchaseFailed(res, null);
									}
								}
							});
						}
					}.start();
				} else {
					Log.d("BillingService", "onGoogleInAppBillingSetupFailed");
					onGoogleInAppBillingSetupFailed(setupResult);
				}
			}
		});
	}

	public void handleUnfinishedPurchases(
			final HandleUnfinishedPurchaseResult listener) {
		getInventory(new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result,
					final Inventory inv) {
				if (result.isSuccess()) {
					new Thread() {
						public void run() {
							postOnStartHandlingUnifinishedItems(listener);
							List<Purchase> purchases = inv.getAllPurchases();
							for (Purchase p : purchases) {
								boolean done = false;
								if (!isSkuDelivered(p) && verifyPurchase(p)) {
									boolean delivered = deliverItem(p);
									if (!delivered) {
										postOnRetryFailed(listener, p);
									} else if (p.isConsumable()) {
										try {
											mHelper.consume(p);
											done = true;
										} catch (IabException e) {
										}
									}
								}
								if (done) {
									Inventory.markUnfinishedPurchase(mContext,
											p, false);
									postOnRetrySucceed(listener, p);
								}
							}
							postOnCompleteHandlingUnifinishedItems(listener);
						}
					}.start();
				}
			}
		});
	}

	public void handleUnfinishedPurchases() {
		handleUnfinishedPurchases(null);
	}

	public void handleUnfinishedPurchase(final String itemId,
			final String itemType, final boolean consumable,
			final HandleUnfinishedPurchaseResult listener) {
		getInventory(new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result,
					final Inventory inv) {
				if (result.isSuccess()) {
					new Thread() {
						public void run() {
							postOnStartHandlingUnifinishedItems(listener);
							List<Purchase> purchases = inv.getAllPurchases();
							for (Purchase p : purchases) {
								if (!p.getSku().equals(itemId) || !p.getItemType().equals(itemType) || p.isConsumable() != consumable) continue;
								boolean done = false;
								if (!isSkuDelivered(p) && verifyPurchase(p)) {
									boolean delivered = deliverItem(p);
									if (!delivered) {
										postOnRetryFailed(listener, p);
									} else if (p.isConsumable()) {
										try {
											mHelper.consume(p);
											done = true;
										} catch (IabException e) {
										}
									}
								}
								if (done) {
									Inventory.markUnfinishedPurchase(mContext,
											p, false);
									postOnRetrySucceed(listener, p);
								}
							}
							postOnCompleteHandlingUnifinishedItems(listener);
						}
					}.start();
				}
			}
		});
	}
	
	public int getUnfinishedPurchaseCount() {
		return Inventory.getUnfinishedPurchaseCount(mContext);
	}

	void postOnStartHandlingUnifinishedItems(
			final HandleUnfinishedPurchaseResult listener) {
		if (listener != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onStartHandlingUnfinishedPurchases();
				}
			});
		}
	}

	void postOnCompleteHandlingUnifinishedItems(
			final HandleUnfinishedPurchaseResult listener) {
		if (listener != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onCompleteHandlingUnifinishedPurchases();
				}
			});
		}
	}

	void postOnRetryFailed(final HandleUnfinishedPurchaseResult listener,
			final Purchase p) {
		if (listener != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onFailed(p);
				}
			});
		}
	}

	void postOnRetrySucceed(final HandleUnfinishedPurchaseResult listener,
			final Purchase p) {
		if (listener != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onSucceed(p);
				}
			});
		}
	}

	public void getInventory(final IabHelper.QueryInventoryFinishedListener listener) {
		final IabHelper helper = mHelper;
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult setupResult) {
				if (setupResult.isSuccess()) {
					mHelper.queryInventoryAsync(listener);
				}
			}
		});
	}

	public boolean handleOnActivityResult(Intent intent) {
		Log.i("BillingService", "handleOnActivityResult");
		return mHelper.handleActivityResult(REQUEST_CODE, Activity.RESULT_OK,
				intent);
	}

	@Override
	public void onPurchaseSucceed(final Purchase purchase) {
		mHelper.flagEndAsync();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mListener != null) {
					mListener.onPurchaseSucceed(purchase);
				}
			}
		});
	}

	@Override
	public void onPurchaseFailed(final IabResult result,
			final Purchase purchase) {
		mHelper.flagEndAsync();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (result.getResponse() == 7) {
					purchase.isConsumable();
				}
				if (mListener != null) {
					mListener.onPurchaseFailed(result, purchase);
				}
			}
		});
	}

	@Override
	public void onPurchaseCancelled(final IabResult result) {
		mHelper.flagEndAsync();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mListener != null) {
					mListener.onPurchaseCancelled(result);
				}
			}
		});
	}

	@Override
	public void onGoogleInAppBillingSetupFailed(final IabResult result) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGoogleInAppBillingSetupFailed(result);
				}
			}
		});
	}

	public interface  HandleUnfinishedPurchaseResult {
		public void onFailed(Purchase info);

		public void onSucceed(Purchase info);

		public void onCompleteHandlingUnifinishedPurchases();
		
		public void onStartHandlingUnfinishedPurchases();
	}

	public void dispose() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
}
