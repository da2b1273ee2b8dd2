/*
 * Horizontal bar of buttons at the bottom of the main web view activity, built once in the
 * constructor from the items the subclass returns; each standard button either loads its mapped
 * URL in that activity or runs the item's own click listener.
 */
package com.valvorix.webbasedapp;

import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class BottomMenu extends LinearLayout {
	protected BaseMainWebViewActivity mMainActivity;

	public BottomMenu(BaseMainWebViewActivity mainActivity) {
		super(mainActivity);
		this.mMainActivity = mainActivity;
		// initItems calls the abstract getMenuItems from this constructor, before any subclass
		// field initializers have run, so that method must not depend on subclass fields.
		this.initItems();
	}

	public BottomMenu(BaseMainWebViewActivity mainActivity, AttributeSet attrs) {
		super(mainActivity, attrs);
		this.mMainActivity = mainActivity;
		this.initItems();
	}

	private void initItems(){
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		LayoutInflater inflater = LayoutInflater.from(this.mMainActivity);
		ArrayList<BottomMenuItem> items = this.getMenuItems();
		
		// A null or empty list leaves the bar with no children.
		if (items == null || items.size() <= 0) {
		} else {
			for (final BottomMenuItem itm : items) {
				View v = itm.getView();
				// A view supplied by the item is added as it is, with no icon, label or click
				// handler set here.
				if (v == null) {
					v = inflater.inflate(R.layout.bottom_menu_item, null);
					ImageView imgIcon = (ImageView) v
							.findViewById(R.id.imgIcon);
					imgIcon.setImageResource(itm.iconResourceId);
					TextView txtLabel = (TextView) v.findViewById(R.id.label);
					txtLabel.setText(itm.label);
					if(itm.onClickListener == null){
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mMainActivity.loadURL(itm.mappedUrl);
							}
						});
					}else{
						v.setOnClickListener(itm.onClickListener);
					}
				}
				
				this.addView(v);
			}
		}
	}

	protected abstract ArrayList<BottomMenuItem> getMenuItems();
}
