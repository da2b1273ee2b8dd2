/*
 * Factory methods that build AlertDialog.Builders from string resources or plain strings, plus a
 * helper that posts a notification with sound. The builders are returned without being shown, so
 * callers can add more options before calling show(). generateNotification posts the notification
 * first and then calls playNotificationSound, which plays the default notification sound on its
 * own.
 */
package com.valvorix.webbasedapp.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.valvorix.webbasedapp.R;

public class Utils {

  public static AlertDialog.Builder createMultiChoicesDialog(Context context, int stringResTitle,
      int[] stringResArrayItems, DialogInterface.OnClickListener clickLsn) {
    AlertDialog.Builder b = new AlertDialog.Builder(context);
    // A title id of 0 or below skips the title, so passing 0 gives a dialog without a title.
    if (stringResTitle > 0) {
      b = b.setTitle(stringResTitle);
    }
    // Each resource id is resolved to text in order, so the index handed to clickLsn matches the
    // position in stringResArrayItems.
    CharSequence items[] = new CharSequence[stringResArrayItems.length];
    int count = stringResArrayItems.length;
    for (int i = 0; i < count; ++i) {
      items[i] = context.getString(stringResArrayItems[i]);
    }
    b = b.setItems(items, clickLsn);
    return b;
  }

  public static AlertDialog.Builder createAlertDialog(Context context, String title, String msg) {
    AlertDialog.Builder b = new AlertDialog.Builder(context);
    b.setTitle(title);
    b.setMessage(msg);
    // With a null listener the OK button only closes the dialog.
    b.setPositiveButton(android.R.string.ok, null);
    return b;
  }

  public static AlertDialog.Builder createAlertDialog(Context context, int stringResTitle,
      int stringResMsg) {
    AlertDialog.Builder b = new AlertDialog.Builder(context);
    if (stringResTitle > 0) {
      b = b.setTitle(stringResTitle);
    }
    b.setMessage(stringResMsg);
    b.setPositiveButton(android.R.string.ok, null);
    return b;
  }

  public static AlertDialog.Builder createAlertDialog(Context context, int stringResTitle,
      int stringResMsg, DialogInterface.OnClickListener clickLsn) {
    AlertDialog.Builder b = new AlertDialog.Builder(context);
    if (stringResTitle > 0) {
      b = b.setTitle(stringResTitle);
    }
    b.setMessage(stringResMsg);
    b.setPositiveButton(android.R.string.ok, clickLsn);
    return b;
  }

  public static AlertDialog.Builder createAlertDialog(Context context, int stringResTitle,
      int stringResMsg, DialogInterface.OnClickListener positiveClickLsn,
      DialogInterface.OnClickListener negativeClickLsn) {
    AlertDialog.Builder b = new AlertDialog.Builder(context);
    if (stringResTitle > 0) {
      b = b.setTitle(stringResTitle);
    }
    b.setMessage(stringResMsg);
    b.setPositiveButton(android.R.string.ok, positiveClickLsn);
    b.setNegativeButton(android.R.string.cancel, negativeClickLsn);
    return b;
  }

  public static void generateNotification(Context context, String msg, String title, Intent intent) {
    int icon = R.drawable.ic_launcher;

    // One timestamp serves as both the notification time and the source of its id.
    long when = System.currentTimeMillis();
    Notification notification = new Notification(icon, title, when);

    PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
    notification.setLatestEventInfo(context, title, msg, pi);

    // Auto-cancel removes the notification once the user taps it.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The id is the time in whole seconds, so two calls within the same second replace each other;
    // for example, 5000 ms and 5999 ms both give id 5.
    nm.notify((int) (when / 1000), notification);

    playNotificationSound(context);
  }

  public static void playNotificationSound(Context context) {
    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // If no default notification sound is set, or no Ringtone can be created for it, nothing is
    // played and no error is raised.
    if (null != notification) {
      Ringtone r = RingtoneManager.getRingtone(context, notification);
      if (null != r) {
        // Using the notification stream means playback follows the notification volume, not the
        // ringer or media volume.
        r.setStreamType(AudioManager.STREAM_NOTIFICATION);
        r.play();
      }
    }
  }
}
