/*
 * On each broadcast it receives, this sets a repeating alarm for every reminder not yet done, in
 * date order, using a database handle it opens and closes itself. Each alarm fires Notif with the
 * row's id, text and date. The row id is the request code and FLAG_CANCEL_CURRENT is set, so an
 * alarm already set for that id is replaced.
 */
package com.dalbera.tinyreminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

public class Update extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		SQLiteDatabase database = new DatabaseOpener().open(context);

		// If opening fails, nothing is scheduled.
		if (database != null) {

			Cursor cursor = database.rawQuery("SELECT * " +
				"FROM _items " +
				"WHERE _done = 0 " +
				"ORDER BY _date", null);

			if (cursor.moveToFirst()) {

				// 获取系统时间
				Calendar date = Calendar.getInstance();

				do {

					int id = (int) cursor.getLong(cursor.getColumnIndex("_id"));

					date.setTime(new Date(cursor.getLong(cursor.getColumnIndex("_date"))));

					// The alarm fires early by the remind offset: timeSeconds indexed by
					// _remind_time gives seconds, multiplied by 1000. For example, 300 s moves a
					// 10:00 reminder to 09:55.
					long triggerAt = date.getTimeInMillis() - context.getResources().getIntArray(R.array.timeSeconds)[cursor.getInt(cursor.getColumnIndex("_remind_time"))] * 1000;
					// The repeat interval in ms comes from timeSeconds, indexed by
					// _repeat_interval, as in Edit's save.
					long interval = context.getResources().getIntArray(R.array.timeSeconds)[cursor.getInt(cursor.getColumnIndex("_repeat_interval"))] * 1000;

					// The date extra is the reminder time itself, not triggerAt, so Notif labels
					// and colours the notification by when the reminder is due.
					PendingIntent operation = PendingIntent.getBroadcast(context, id,
						new Intent(context, Notif.class)
						.putExtra("id", id)
						.putExtra("text", cursor.getString(cursor.getColumnIndex("_text")))
						.putExtra("date", date.getTimeInMillis()), PendingIntent.FLAG_CANCEL_CURRENT);

					// 第一个参数：
					//           RTC_WAKEUP 代表的会让闹钟在系统休眠时唤醒模式
					// 第二个参数：
					//           首次触发的时间
					// 第三个参数：
					//           重复间隔
					// 第四个参数：
					//           触发时发送的 PendingIntent
					((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, operation);

				}  while (cursor.moveToNext());
			}

			cursor.close();
			database.close();

		}
	}

}
