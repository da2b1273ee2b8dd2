/*
 * Stand-in for the LazyList library (not served by any registry): an adapter over the item layout
 * that shows each app's name, its icon loaded from its URL (the stub image until then) and the
 * NEW mark.
 */
package com.fedorvlasov.lazylist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ait.com.suggest.GetSuggestApp;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import steam.phatau.R;

public class LazyAdapter extends BaseAdapter {
	private final Activity activity;
	private final String[] urls;
	private final String[] names;
	private String[] newOrNot;
	private final Map<String, Bitmap> icons = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public LazyAdapter(Activity a, String[] urls, String[] names, String[] newOrNot) {
		this.activity = a;
		this.urls = urls;
		this.names = names;
		this.newOrNot = newOrNot;
	}

	public void notifyView(String[] newOrNot) {
		this.newOrNot = newOrNot;
		notifyDataSetChanged();
	}

	public int getCount() {
		return urls.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = activity.getLayoutInflater().inflate(R.layout.item, null);
		}
		((TextView) vi.findViewById(R.id.text)).setText(names[position]);
		vi.findViewById(R.id.new_image).setVisibility(
				GetSuggestApp.NEW.equals(newOrNot[position]) ? View.VISIBLE : View.INVISIBLE);
		displayImage(urls[position], (ImageView) vi.findViewById(R.id.image));
		return vi;
	}

	/**
	 * Icons are cached only in memory, and each miss starts a new thread, while LazyList's
	 * ImageLoader also keeps a file cache on disk and loads through a thread pool.
	 */
	private void displayImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		Bitmap bitmap = icons.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		new Thread() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(is);
					is.close();
					if (loaded != null) {
						icons.put(url, loaded);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (url.equals(imageView.getTag())) {
									imageView.setImageBitmap(loaded);
								}
							}
						});
					}
				} catch (Exception e) {
					// the stub image stays
				}
			}
		}.start();
	}
}
