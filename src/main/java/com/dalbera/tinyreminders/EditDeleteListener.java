/*
 * Confirms deletion of the reminder that is open in Edit. It removes the row from _items, clears
 * its notification and its pending Notif alarm, and deletes its recording. It then closes Edit
 * with RESULT_OK, so Main, which started Edit with request code 100, reloads its rows.
 */
package com.dalbera.tinyreminders;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

class EditDeleteListener implements DialogInterface.OnClickListener {

	final Edit edit;

	EditDeleteListener(Edit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		edit.database.delete("_items", "_id = " + edit.reminderId, null);
		((NotificationManager) edit.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(edit.reminderId);
		// 获取 PendingIntent 实例
		// 第一个参数： Context
		// 第二个参数： request code
		PendingIntent operation = PendingIntent.getBroadcast(edit, edit.reminderId,
								  new Intent(edit, Notif.class), PendingIntent.FLAG_CANCEL_CURRENT);
		// 取消该提醒的闹钟
		((AlarmManager) edit.getSystemService(Context.ALARM_SERVICE)).cancel(operation);

		// Recordings are stored in app files as <id>.mp3, the same name that Main.deleteDone and
		// Notif use.
		File file = new File(edit.getFilesDir(), edit.reminderId + ".mp3");

		if (file.exists()) {
			file.delete();
		}

		edit.showToast(R.string.removed);
		edit.setResult(Activity.RESULT_OK);
		edit.finish();
	}

}
