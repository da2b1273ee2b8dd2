/*
 * Base activity that wraps every subclass screen in a shared layout with an optional ad banner, a
 * settings menu entry and image picking with optional upload. Content a subclass sets through
 * setContentView is added into the lnBaseMainContent container instead of replacing the window
 * content. Picking takes two steps: a start method stores the listener or upload target in fields
 * and launches the picker with one of two request codes, then onActivityResult reads those fields
 * to deliver the bitmap or start a MediaUploader.
 */
package com.valvorix.webbasedapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvorix.webbasedapp.dal.BOFactory;
import com.valvorix.webbasedapp.dal.IBaseActivity;
import com.valvorix.webbasedapp.dal.IGlobalSettingsBO;
import com.valvorix.webbasedapp.media.MediaUploader;
import com.valvorix.webbasedapp.media.MediaUploader.OnUploadCompleteListener;
import com.valvorix.webbasedapp.media.MediaUploader.OnUploadProgressChangeListener;
import com.valvorix.webbasedapp.media.MediaUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public abstract class BaseActivity extends Activity implements IBaseActivity {
	protected static final int OPTION_MENU_SETTINGS_ID = 1000;
	/**
	 * Returning null or an empty string hides the banner container.
	 */
	protected abstract String getADMobUnitID();

	private LinearLayout mMainContentLayout;
	private AdView mAdView;
	
	/**
	 * Created in onCreate on the UI thread and handed to each MediaUploader.
	 */
	private Handler mHandler;

	/** upload image page **/
	protected final static int REQUEST_CODE_START_IMAGE_PICKER_THEN_DO_UPLOAD = 101;
	protected final static int REQUEST_CODE_START_IMAGE_PICKER = 100;
	private OnUploadProgressChangeListener mOnUploadProgressChangeListener;
	private OnUploadCompleteListener mOnUploadCompleteListener;
	/**
	 * Upload target set by startPickingAnImageToUpload and read when the picker result with the
	 * upload request code arrives.
	 */
	private String mCurrentServerUrlForUploading = null; 
	public interface OnImagePickListener {
		public void onImagePicked(Bitmap bmp, String filePath);
	}

	private OnImagePickListener mOnImagePickListener;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		
		// Calls the superclass version directly because this class's own setContentView overrides
		// add into mMainContentLayout, which is still null at this point.
		super.setContentView(R.layout.base_activity);

		mMainContentLayout = (LinearLayout) findViewById(R.id.lnBaseMainContent);

		IGlobalSettingsBO bo = BOFactory.getBO(this,IGlobalSettingsBO.class); 
		// Re-applies the saved language selection each time an activity is created.
		bo.setLanguageId(bo.getSelectedLanguageId());
		
		// Render ad banner
		String adUnitId = this.getADMobUnitID();
		LinearLayout lnAd = (LinearLayout) this
				.findViewById(R.id.lnBaseADMobContent);
		// The banner is visible only when a non-empty unit id is given and creating or loading the
		// AdView throws nothing; otherwise the container is collapsed with GONE.
		if (adUnitId != null && adUnitId.length() > 0) {
			try {
				mAdView = new AdView(this, AdSize.BANNER, adUnitId);
				lnAd.addView(mAdView);
				mAdView.loadAd(new AdRequest());
				lnAd.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				lnAd.setVisibility(View.GONE);
			}
		} else {
			lnAd.setVisibility(View.GONE);
		}
	}

	public void onDestroy() {
		// mAdView stays null when no banner was built, hence the check.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so layout params on the resource's root element are not
		// applied against the container.
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		this.mMainContentLayout.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		this.mMainContentLayout.addView(view, params);
	}

	@Override
	public void setContentView(View view) {
		this.mMainContentLayout.addView(view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Order 9999 places the settings item after menu items added with lower order values.
		menu.add(0, OPTION_MENU_SETTINGS_ID, 9999,
				this.getString(R.string.base_omnu_settings)).setIcon(
				android.R.drawable.ic_menu_preferences);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == OPTION_MENU_SETTINGS_ID) {
			// show settings dialog
			SettingsDialog settingsDlg = new SettingsDialog(this);
			settingsDlg.setCancelable(true);
			settingsDlg.show();
		}
		// Returns true for every item, including ones not handled here.
		return true;
	}

	protected void startImagePicker(OnImagePickListener listener) {
		MediaUploader.startImagePicker(this, REQUEST_CODE_START_IMAGE_PICKER);
		
		// The picker result only arrives later through onActivityResult, so storing the listener
		// after launching still has it in place by then.
		this.mOnImagePickListener = listener;
	}
	
	protected void startPickingAnImageToUpload(String serverUrl,OnUploadProgressChangeListener onUploadProgressChangeListener, OnUploadCompleteListener onUploadCompleteListener) {
		this.mCurrentServerUrlForUploading = serverUrl;
		this.mOnUploadCompleteListener = onUploadCompleteListener;
		this.mOnUploadProgressChangeListener = onUploadProgressChangeListener;
		MediaUploader.startImagePicker(this, REQUEST_CODE_START_IMAGE_PICKER_THEN_DO_UPLOAD);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored, so no listener or upload runs.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_START_IMAGE_PICKER) {
				Uri selectedImage = data.getData();
				// Resolves the content URI to a file path through the MediaStore DATA column; when
				// the query gives no cursor, the URI's own path is used instead.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);
					cursor.close();
					Bitmap bm = MediaUtils.decodeFromFile(filePath);
					if (this.mOnImagePickListener != null) {
						this.mOnImagePickListener.onImagePicked(bm,
								filePath);
					}
				} else {
					// Exceptions in this fallback are swallowed, and then the listener is not
					// called.
					try {
						String filePath = selectedImage.getPath();
						Bitmap bm = MediaUtils.decodeFromFile(filePath);
						if (this.mOnImagePickListener != null) {
							this.mOnImagePickListener.onImagePicked(bm,
									filePath);
						}
					} catch (Exception ex) {

					}
				}
			}
			else if (requestCode == REQUEST_CODE_START_IMAGE_PICKER_THEN_DO_UPLOAD) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// As in the picker-only case, a URI with no cursor, such as a plain file URI, gives
				// its own path.
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Overwritten by the DATA column value when the query returns a cursor.
				String picturePath = selectedImage.getPath();
				if (cursor != null) {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
					cursor.close();
				}
				
				// Each upload uses a new MediaUploader wired to the listeners and URL stored by
				// startPickingAnImageToUpload.
				MediaUploader uploader = new MediaUploader(this,this.mHandler);
				uploader.setOnUploadCompleteListener(this.mOnUploadCompleteListener);
				uploader.setOnUploadProgressChangeListener(this.mOnUploadProgressChangeListener);
				uploader.upload(picturePath, this.mCurrentServerUrlForUploading);
			}
		}
	}

	
}
