package com.valvorix.example.testgiab;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvorix.giablib.BillingService;
import com.valvorix.giablib.Purchase;

import steam.phatau.dino;

public class MyBillingService extends BillingService {
	private dino myDino;
	private Purchase pendingPurchase = null;
	Handler mHandler = new Handler();


	public MyBillingService(Context context) {
		super(context);
	}
	
	public dino getMyDino() {
		return myDino;
	}

	public void setMyDino(dino myDino) {
		this.myDino = myDino;
	}
	
	public void purchaseAgain() {
		if (pendingPurchase != null) {
			deliverItem(pendingPurchase);
		}
	}

	@Override
	protected String getBase64PublicKey() {
		return null;
	}

	@Override
	protected boolean isItemDelivered(Purchase p) {
		return true;
	}

	protected boolean deliverItem(Purchase purchase) {
		boolean retval = false;
		
		pendingPurchase = purchase;
		
		if (myDino != null) {
			retval = myDino.requestDeliverItem(purchase);
		}
		
		if (retval) {
			 myDino.nativeAdd(purchase.getSku());
			 String productId = purchase.getSku();
			 String result = null;
			if(productId.equals("ait.dino.dinolevel")){
				result = "Level Dinosaur";
			}
			else if(productId.equals("ait.dino.robotlevel")){
				result = "Level Robot"; 
			}
			myDino.showToast("You have successfully bought '" + result + "'");
		}
		else {
			if (myDino != null && myDino.isInSelectCharacter) {
				myDino.showToast("There was an error on transaction. Please restart your game to retry!");
			}
		}
		
		return retval;
	}

	protected boolean verifyPurchase(Purchase p) {
		boolean verified = true;
		
		// TODO place your own verification method here
		
		return verified;
	}

	protected String getDeveloperPayload(String productId) {
		String retval = "";
		
		if (myDino != null) {
			retval = myDino.requestGetDevPayload();
		}
		
		return retval;
	}
	
	public void showRetryDialogue() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				final Dialog dialog = new Dialog(myDino);

				dialog.setTitle("Retry");

				LinearLayout ll = new LinearLayout(myDino);
				ll.setOrientation(LinearLayout.VERTICAL);
				
				TextView tv = new TextView(myDino);
				tv.setText("There was a problem with this transaction. Do you want to retry ?");
				tv.setPadding(4, 0, 4, 10);
				ll.addView(tv);

				Button b1 = new Button(myDino);
				b1.setText("Yes");
				b1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						purchaseAgain();
						dialog.dismiss();
					}});
				ll.addView(b1);

				Button b2 = new Button(myDino);
				b2.setText("No");
				b2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}});
				ll.addView(b2);

				dialog.setContentView(ll);
				dialog.show();
			}});
	}
}
