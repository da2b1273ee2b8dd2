/*
 * Helpers for getting an image. A two-choice dialog opens the gallery or the camera for a result,
 * and a bitmap decoder retries at lower resolution when memory runs out.
 */
package com.valvorix.webbasedapp.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valvorix.webbasedapp.R;
import com.valvorix.webbasedapp.utils.Utils;

import java.io.File;

public class MediaUtils 
{
	public static void startImagePicker(final Activity activity, final int requestCode) 
	{
		Utils.createMultiChoicesDialog(activity, 0, new int[] {R.string.base_select_from_gallery, R.string.base_take_a_picture}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 is the gallery; any other choice opens the camera, which is asked to
				// write the photo to tmp.jpg in a .tmp folder on external storage.
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(intent, requestCode);
				}
				else {
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File tempDir = new File (Environment.getExternalStorageDirectory(), ".tmp");
					if (!tempDir.exists()) {
						tempDir.mkdir();
					}

					it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempDir, "tmp.jpg")));
					activity.startActivityForResult(it, requestCode);
				}
			}
		}).show();
	}

	

	public static final int MAX_IN_SAMPLE_SIZE = 4;
	
	public static Bitmap decodeFromFile(String filePath)
	{
		return decodeFromFile(filePath, 1);
	}
	
	
	/**
	 * Each OutOfMemoryError retries with the sample size one higher, up to MAX_IN_SAMPLE_SIZE: 1,
	 * 2, 3, then 4. An error at 4 returns null.
	 */
	private static Bitmap decodeFromFile(String filePath, int inSampleSize)
	{
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} 
		catch (OutOfMemoryError e) {
			// retry with a larger sample size to use less memory
			if (inSampleSize < MAX_IN_SAMPLE_SIZE) {
				bitmap = decodeFromFile(filePath, inSampleSize + 1);
			}
		}

		return bitmap;
	}
}
