/*
 * Drives ExampleMainActivity's image picking and uploading under Robolectric, with MediaProvider
 * registered as the media store authority. setUp starts the main activity and writes a 40 by 30
 * PNG, and the provider returns that PNG's path for every query. The picker tests answer the
 * chooser dialog and the started activity's result by hand. The upload test sends the image to a
 * loopback HttpServer and compares the progress and completion values with 512-byte chunk offsets.
 * The last test checks Utils' notification and dialog helpers.
 */
package com.valvorix.webbasedapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valvorix.webbasedapp.example.ExampleApplication;
import com.valvorix.webbasedapp.example.ExampleMainActivity;
import com.valvorix.webbasedapp.media.MediaUploader;
import com.valvorix.webbasedapp.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import steam.phatau.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class MediaTest {
	private ExampleMainActivity main;
	private File image;

	/** The device's media store: the picked image's path, and the scan of the camera's file. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Returned for every query, so any picked content URI resolves to the temp image.
		 */
		static String path;
		/**
		 * Holds the last argument passed to call; the camera path passes the file to scan there.
		 */
		static String scanned;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row holding the path, built on whatever projection the caller asks for, so it
			// fits a single-column query.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			// The scan answers with a fixed media URI under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		main = Robolectric.setupActivity(ExampleMainActivity.class);
		image = File.createTempFile("picked", ".png");
		FileOutputStream out = new FileOutputStream(image);
		// 40 by 30 so the decoded width can be checked as 40.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MediaProvider.path = image.getPath();
	}

	@Test
	public void pickedImageIsDecodedForTheListener() {
		// Slot 0 gets the bitmap, slot 1 the file path.
		final Object[] picked = new Object[2];
		main.startImagePicker(new BaseActivity.OnImagePickListener() {
			public void onImagePicked(Bitmap bmp, String filePath) {
				picked[0] = bmp;
				picked[1] = filePath;
			}
		});
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Select from gallery", "Take a picture"),
				Arrays.asList(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// A file URI serves as the gallery's answer; the activity decodes it for the listener.
		main.onActivityResult(gallery.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		assertEquals(40, ((Bitmap) picked[0]).getWidth());
		assertEquals(image.getPath(), picked[1]);

		// A null listener is accepted; item 1 starts the camera instead of the gallery.
		main.startImagePicker(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera target is a tmp.jpg under a .tmp folder, handed to the media store's call.
		assertTrue(MediaProvider.scanned.endsWith("/.tmp/tmp.jpg"));
	}

	@Test
	public void uploadSendsChunksAndReportsProgress() throws Exception {
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Port 0 lets the system choose a free loopback port; backlog 0 leaves the default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The body of every request is appended, so the byte comparison below must run
				// before the next upload.
				received.write(exchange.getRequestBody().readAllBytes());
				// Paths ending in /refused get 500; that upload still completes, with max equal to
				// the size and current at the last chunk's offset, for example 1024 for 1300
				// bytes.
				boolean refused = exchange.getRequestURI().getPath().endsWith("/refused");
				// A length of -1 sends the status with no response body.
				exchange.sendResponseHeaders(refused ? 500 : 200, -1);
				exchange.close();
			}
		});
		server.start();
		String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + "/upload";

		long size = image.length();
		List<Long> chunks = new ArrayList<Long>();
		// Expected progress is the offset before each 512-byte chunk: a 1300-byte file gives 0,
		// 512 and 1024.
		for (long sent = 0; sent < size; sent += 512) {
			chunks.add(sent);
		}
		List<Long> progress = new ArrayList<Long>();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A full upload completes with max and current both equal to the file size.
		assertEquals(Arrays.asList(size, size), upload(url, picked, progress));
		assertEquals(chunks, progress);
		// Waits for the handler, whose write may land after the completion callback.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return received.size() > 0;
			}
		});
		assertArrayEquals(java.nio.file.Files.readAllBytes(image.toPath()), received.toByteArray());

		// a file picked by path, and a server that refuses it once all is sent: reported once
		assertEquals(Arrays.asList(size, chunks.get(chunks.size() - 1)),
				upload(url + "/refused", Uri.fromFile(image), new ArrayList<Long>()));

		// Stopping the server and then opening and closing a socket yields a loopback port with
		// nothing listening; the upload there completes with current 0.
		server.stop(0);
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertEquals(Arrays.asList(size, 0L), upload(url.replace(":" + server.getAddress().getPort(),
				":" + closed.getLocalPort()), picked, new ArrayList<Long>()));
	}

	/** Picks the image from the gallery for upload; gives the completion's max and progress. */
	private List<Long> upload(String url, Uri picked, final List<Long> progress) throws Exception {
		// Gets max, then current, from the completion callback.
		final List<Long> completed = new ArrayList<Long>();
		main.startPickingAnImageToUpload(url, new MediaUploader.OnUploadProgressChangeListener() {
			public void onProgressChanged(long max, long current) {
				progress.add(current);
			}
		}, new MediaUploader.OnUploadCompleteListener() {
			public void onCompleted(long max, long current) {
				completed.add(max);
				completed.add(current);
			}
		});
		// Item 0 is the gallery; its result carries the picked URI, and MediaProvider turns a
		// content URI into the image path.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		main.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
		// Returns once the completion has fired.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !completed.isEmpty();
			}
		});
		return completed;
	}

	@Test
	public void notificationAndDialogHelpers() {
		final MediaPlayer[] sound = new MediaPlayer[1];
		// Every data source gets empty media info so the shadow MediaPlayer can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		// Keeps the player the notification code creates, so the test can check that it plays.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				sound[0] = player;
			}
		});
		((AudioManager) main.getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		// The notification stream is set to volume 5 just before posting; the test then expects
		// the created player to be playing.
		Utils.generateNotification(main, "Level 3 is open", "Phá Tàu", new Intent(main, ExampleMainActivity.class));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getAllNotifications().get(0);
		// The posted notification must auto-cancel and show the given text.
		assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals("Level 3 is open", shadowOf(posted).getContentText());
		assertTrue(sound[0].isPlaying());

		AlertDialog plain = Utils.createAlertDialog(main, "Title", "Message").show();
		assertEquals("Title", shadowOf(plain).getTitle());
		assertEquals("Message", shadowOf(plain).getMessage());
		// Resource-id form: the title and item texts come from R.string.
		AlertDialog choices = Utils.createMultiChoicesDialog(main, R.string.app_name,
				new int[] { R.string.base_take_a_picture }, null).show();
		assertEquals(main.getString(R.string.app_name), shadowOf(choices).getTitle());
		assertEquals("Take a picture", shadowOf(choices).getItems()[0]);
		// Title id 0 leaves the title empty; a negative button exists even with null listeners.
		AlertDialog confirm = Utils.createAlertDialog(main, 0, R.string.base_confirm_exit_message,
				null, null).show();
		assertEquals("", shadowOf(confirm).getTitle().toString());
		assertNotNull(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
	}
}
