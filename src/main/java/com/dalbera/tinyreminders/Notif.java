/*
 * Builds and posts a reminder notification when a Notif alarm fires, using the id, text and date
 * extras of the broadcast. The date decides the background and text colours from the config prefs:
 * active if it is due or past, otherwise today, tomorrow or later. It is shown as a day label plus
 * HH:mm. Tapping the notification reopens Main with the id, which marks the reminder done. After
 * posting, it broadcasts the package's update-list action, may briefly wake the screen, and plays
 * the reminder's recording if one exists and the config allows it.
 */
package com.dalbera.tinyreminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Notif extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing id falls back to 0, which then also serves as the notification id and request
		// code.
		int id = intent.getIntExtra("id", 0);

		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);

		Calendar now = Calendar.getInstance(),
				 tomorrow = Calendar.getInstance(),
				 yesterday = Calendar.getInstance(),
				 date = Calendar.getInstance();

		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// A missing date extra gives the epoch, which lands in the active branch because it is in
		// the past.
		date.setTime(new Date(intent.getLongExtra("date", 0)));

		int color;
		boolean whiteText;

		// Due or past is tested first, so a reminder that fell due earlier today is coloured
		// active, not today.
		if (date.getTimeInMillis() <= System.currentTimeMillis()) {
			whiteText = prefs.getBoolean("text_active", false);
			color = prefs.getInt("color_active", context.getResources().getColor(R.color.item_active));
		} else if (date.get(Calendar.DATE) == now.get(Calendar.DATE)
					&& date.get(Calendar.MONTH) == now.get(Calendar.MONTH)
					&& date.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			whiteText = prefs.getBoolean("text_today", false);
			color = prefs.getInt("color_today", context.getResources().getColor(R.color.item_today));
		} else if (date.get(Calendar.DATE) == tomorrow.get(Calendar.DATE)
					&& date.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH)
					&& date.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)) {
			whiteText = prefs.getBoolean("text_tomorrow", false);
			color = prefs.getInt("color_tomorrow", context.getResources().getColor(R.color.item_tomorrow));
		} else {
			whiteText = prefs.getBoolean("text_later", false);
			color = prefs.getInt("color_later", context.getResources().getColor(R.color.item_later));
		}

		String day;

		// Unlike the colour choice, this label also covers yesterday, and it ignores whether the
		// time has passed.
		if (date.get(Calendar.DATE) == now.get(Calendar.DATE)
			&& date.get(Calendar.MONTH) == now.get(Calendar.MONTH)
			&& date.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			day = context.getString(R.string.today);
		} else if (date.get(Calendar.DATE) == tomorrow.get(Calendar.DATE)
					&& date.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH)
					&& date.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)) {
			day = context.getString(R.string.tomorrow);
		} else if (date.get(Calendar.DATE) == yesterday.get(Calendar.DATE)
					&& date.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)
					&& date.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
			day = context.getString(R.string.yesterday);
		} else {
			// English gives months[MONTH], a space and the day, plus ", year" only in another
			// year. Other languages give year with 年 when the year differs, then the month entry,
			// the day and 日.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
				day = context.getResources().getStringArray(R.array.months)[date.get(Calendar.MONTH)]
					+ " " + date.get(Calendar.DATE)
					+ (date.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "" : ", " + date.get(Calendar.YEAR));
			} else {
				day = (date.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "" : date.get(Calendar.YEAR) + "年")
					+ " " + context.getResources().getStringArray(R.array.months)[date.get(Calendar.MONTH)]
					+ date.get(Calendar.DATE)
					+ "日 ";
			}
		}

		// Hours and minutes are zero-padded, so 9:05 is shown as 09:05.
		String dateTime = day
			+ context.getString(R.string.at)
			+ (date.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + date.get(Calendar.HOUR_OF_DAY) : date.get(Calendar.HOUR_OF_DAY))
			+ ":"
			+ (date.get(Calendar.MINUTE) < 10 ? "0" + date.get(Calendar.MINUTE) : date.get(Calendar.MINUTE));

		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);

		NotificationCompat.Builder builder;

		// From Android O a channel is required. Re-creating an existing channel with the same id
		// does not reset it, so doing it on every alarm is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.createNotificationChannel(new NotificationChannel("default", context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new NotificationCompat.Builder(context, "default");
		} else {
			builder = new NotificationCompat.Builder(context, null);
		}

		// The same RemoteViews serves as both the collapsed and the expanded layout.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notif);
		remoteViews.setTextViewText(R.id.date, dateTime);
		remoteViews.setInt(R.id.bg, "setBackgroundColor", color);

		// The text line is shown only when the text is non-empty and config_text is on, which is
		// the default. Otherwise the view is hidden.
		if (!(intent.getStringExtra("text").isEmpty() || !prefs.getBoolean("config_text", true))) {
			remoteViews.setTextViewText(R.id.text, intent.getStringExtra("text"));
		} else {
			remoteViews.setViewVisibility(R.id.text, View.GONE);
		}

		// The whiteText flag stored by the colour dialog chooses white or black for both the date
		// and the text.
		if (whiteText) {
			remoteViews.setInt(R.id.date, "setTextColor", context.getResources().getColor(R.color.item_text_white));
			remoteViews.setInt(R.id.text, "setTextColor", context.getResources().getColor(R.color.item_text_white));
		} else {
			remoteViews.setInt(R.id.date, "setTextColor", context.getResources().getColor(R.color.item_text_black));
			remoteViews.setInt(R.id.text, "setTextColor", context.getResources().getColor(R.color.item_text_black));
		}

		// 第一个 Context 第二个 request id
		// 第三个是 Intent
		PendingIntent contentIntent = PendingIntent.getActivity(
			context, id, new Intent(context, Main.class)
				.putExtra("id", id)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);

		// 图标，开启 PendingIntent，显示在通知预览中的文本
		builder.setContentIntent(contentIntent)
			.setSmallIcon(R.mipmap.img_notify)
			.setTicker(dateTime)
			.setCustomContentView(remoteViews)
			.setCustomBigContentView(remoteViews)
			.setAutoCancel(true);

		// 通知状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
		} else {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.getNotification());
		}


		// A running Main has registered a receiver for this action and requeries its list when it
		// arrives.
		context.sendBroadcast(new Intent(context.getPackageName() + "update list"));

		// With config_wake on (the default), a screen that is off is turned on by a full wake lock
		// with ACQUIRE_CAUSES_WAKEUP.
		if (prefs.getBoolean("config_wake", true)) {

			// isInteractive exists only from KITKAT_WATCH, so older releases use isScreenOn.
			boolean screenOff = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
				&& !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive()
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH
					&& !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();

			if (screenOff) {
				PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
						context.getPackageName());
				// acquire(10) also sets a 10 ms timeout, so the lock expires by itself even if
				// release is not reached.
				wakeLock.acquire(10);
				try {
					TimeUnit.MILLISECONDS.sleep(10);
				} catch (InterruptedException exception) {
				}
				wakeLock.release();
			}
		}

		if (prefs.getBoolean("config_record", true)) {
			// This is the same <id>.mp3 file that Main.deleteDone and EditDeleteListener remove.
			File file = new File(context.getFilesDir(), id + ".mp3");

			if (file.exists()) {
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(file.getPath());
					player.prepare();
					player.start();
					// On success the player is not released here. NotifPlaybackListener receives
					// its completion.
					player.setOnCompletionListener(new NotifPlaybackListener(this));
				} catch (Exception exception) {
					// On failure the player is released at once, since no completion callback will
					// arrive.
					player.release();
				}
			}
		}
	}

}
