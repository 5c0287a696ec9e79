/*
 * Shows every reminder from the _items table in a list and lets the user create, open, mark done
 * or clear them. Each item's recording plays through one shared MediaPlayer. onCreate opens the
 * database into the static handle, attaches a cursor adapter bound by ReminderViewBinder, and
 * registers a receiver for the package's update-list broadcast that Notif sends. When the activity
 * is launched or re-delivered with an id extra, as Notif's notification does, that reminder is
 * marked done. onDestroy releases the receiver, player, cursor and database, and nulls the static
 * handle.
 */
package com.dalbera.tinyreminders;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;

/**
 * Lists reminders and owns the static database handle Main.database.
 */
public class Main extends Activity {

	/**
	 * Set in onCreate and nulled in onDestroy. If it is null after opening, the activity shows a
	 * toast and finishes at once.
	 */
	static SQLiteDatabase database;
	Toast toast;
	Cursor cursor;
	SimpleCursorAdapter adapter;
	ListView list;
	/**
	 * A single player is shared by all rows; playButton records which row's icon it belongs to.
	 */
	MediaPlayer player;
	/**
	 * tomorrow, yesterday and now are set once in onCreate, to now and one day either side, and
	 * nothing in this class updates them afterwards.
	 */
	Calendar tomorrow;
	Calendar yesterday;
	Calendar itemDate;
	Calendar now;
	/**
	 * Holds the play icon of the row played last, or null before the first play. Its tag holds the
	 * recording path.
	 */
	ImageView playButton;
	BroadcastReceiver updateReceiver;
	SharedPreferences prefs;

	/**
	 * Runs two queries. The first is a one-row probe for any done item, which shows or hides the
	 * remove button. The second loads the full list. For done rows the sort key is -_date, so
	 * active rows come first with the earliest date first, and done rows follow with the latest
	 * first. For example, done dates 5 and 9 give keys -5 and -9, so 9 is listed before 5.
	 */
	void reloadItems() {
		cursor = database.rawQuery("SELECT * " +
			"FROM _items " +
			"WHERE _done = 1 " +
			"LIMIT 1", null);
		findViewById(R.id.btnRemove).setVisibility(
			cursor.moveToFirst() ? View.VISIBLE : View.GONE);
		// The probe cursor has to be closed here because the field is reassigned on the next line.
		cursor.close();
		cursor = database.rawQuery("SELECT *, (CASE WHEN _done = 1 THEN -1 ELSE 1 END * _date) AS _date_order " +
			"FROM _items " +
			"ORDER BY _done, _date_order", null);
		// changeCursor closes the list's previous cursor.
		adapter.changeCursor(cursor);
	}

	/**
	 * Cancels the previous toast first, so repeated messages replace each other instead of
	 * queueing, and then centres the message text.
	 */
	void showToast(int message) {

		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(this, getString(message), Toast.LENGTH_SHORT);

		TextView textView =
			toast.getView().findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
		toast.show();

	}

	void showRateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.rateText);
		builder.setPositiveButton("好的", new RatePositiveListener(this));
		builder.setNegativeButton("先等等", new RateNegativeListener(this));
		AlertDialog dialog = builder.create();
		// The message is centred after show() because the dialog's message view is only found once
		// the dialog has been shown.
		dialog.show();
		((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}

	/**
	 * A yes hands the row id to ItemDeleteListener. A no, or a touch outside the dialog, only
	 * dismisses it.
	 */
	void showDoneDialog(final int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.done_ask));
		builder.setPositiveButton(getString(R.string.yes), new ItemDeleteListener(this, id));
		builder.setNegativeButton(getString(R.string.no), null);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}

	void showClearDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.clear_ask));
		builder.setPositiveButton(getString(R.string.yes), new ClearConfirmListener(this));
		builder.setNegativeButton(getString(R.string.no), null);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}

	/**
	 * Sets _done and cancels everything keyed by the same id. The PendingIntent is rebuilt with
	 * request code id and a Notif intent. Extras are ignored when PendingIntents are matched, so
	 * this matches the alarm Update scheduled and the cancel finds it.
	 */
	void markDone(int id) {

		ContentValues values = new ContentValues();
		values.put("_done", 1);
		database.update("_items", values, "_id = " + id, null);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
		// 构造与提醒对应的 Intent
		Intent intent = new Intent(this, Notif.class);

		/**
		 * 第一个参数： Context 第二个参数： id
		 * 第三个参数： Intent
		 * 第四个标志 FLAG_CANCEL_CURRENT ：如果描述的 PendingIntent 已经存在
		 *                                 则先取消它再创建新的
		 */
		PendingIntent operation = PendingIntent.getBroadcast(
			this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// 取消该提醒的闹钟
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(operation);

		// Playback is stopped whichever item it belongs to.
		if (player.isPlaying()) {
			stopPlayback();
		}

	}

	// 播放录制的声音
	void playRecording() {
		// reset() returns the shared player to idle so a new source can be set from any state. On
		// failure the icon is left unchanged and a toast is shown.
		try {

			player.reset();
			player.setDataSource(playButton.getTag().toString());
			player.prepare();
			player.start();
			playButton.setImageResource(R.mipmap.img_stop_list);

		} catch (Exception exception) {

			exception.printStackTrace();
			showToast(R.string.error_play);
		}
	}

	// 删除已完成的提醒及其录音
	void deleteDone() {

		Cursor cursor = database.rawQuery("SELECT _id " +
			"FROM _items " +
			"WHERE _done = 1", null);

		// Files are removed, rows deleted and the list reloaded only when at least one done row
		// exists. Missing files are skipped.
		if (cursor.moveToFirst()) {
			do {

				int id = (int) cursor.getLong(cursor.getColumnIndex("_id"));
				File file = new File(getFilesDir(), id + ".mp3");

				if (file.exists()) {
					file.delete();
				}

			} while (cursor.moveToNext());

			// The rows are deleted only after the loop has read all their ids from the cursor.
			database.delete("_items", "_done = 1", null);
			reloadItems();
		}
		cursor.close();
	}

	/**
	 * Restoring the play icon matters, because onClick compares that icon to choose between play
	 * and stop.
	 */
	void stopPlayback() {

		player.stop();
		playButton.setImageResource(R.mipmap.img_play_list);
	}

	View.OnLongClickListener longClickListener = new ItemLongClickListener(this);

	/**
	 * Code 100 comes from Edit and requeries the rows. Code 200 comes from Config, which changes
	 * colours but not rows, so only the views are redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 100:
					reloadItems();
					break;
				case 200:
					list.invalidateViews();
					break;
			}
		}
	}

	/**
	 * While the prefs have no rate key, each back press shows the rate dialog instead of leaving.
	 */
	@Override
	public void onBackPressed() {

		if (!prefs.contains("rate")) {
			showRateDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Pressing the current row's icon toggles between play and stop. Pressing another row's icon
	 * stops any playback and plays that row's recording. The very first press sets playButton and
	 * plays.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnConfig:
				startActivityForResult(new
					Intent(Main.this, Config.class), 200);
				break;
			case R.id.btnNew:
				startActivityForResult(new
					Intent(Main.this, Edit.class), 100);
				break;
			case R.id.btnRemove:
				showClearDialog();
				break;
			// The row id is parsed from the view's tag as text, so the tag must hold an integer.
			case R.id.item:
				startActivityForResult(new Intent(Main.this, Edit.class)
					.putExtra("id", Integer.parseInt(v.getTag().toString())), 100);
				break;
			case R.id.play:

				if (playButton != null) {

					if (playButton.equals(v)) {

						Drawable shown = ((ImageView) v).getDrawable();
						Drawable playIcon = getResources().getDrawable(R.mipmap.img_play_list);

						// Each getDrawable load gives a separate object, so comparing their shared
						// constant state shows whether the play icon is displayed.
						if (shown.getConstantState().equals(playIcon.getConstantState())) {

							playRecording();

						} else {

							stopPlayback();
							break;
						}

					} else {

						if (player.isPlaying()) {
							stopPlayback();
						}

						playButton = (ImageView) v;
						playRecording();
						break;
					}

				} else {

					playButton = (ImageView) v;
					playRecording();
				}

		}
	}

	/**
	 * When opening fails, a toast is shown and the activity ends before any layout is set.
	 * Otherwise the adapter starts with the still-null cursor field, and an id extra marks that
	 * reminder done before the first reloadItems.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		database = new DatabaseOpener().open(this);

		if (database == null) {

			showToast(R.string.error_db_read);
			finish();
			return;

		} else {

			//调用布局
			setContentView(R.layout.main);
			list = findViewById(R.id.list);
			itemDate = Calendar.getInstance();
			prefs = getSharedPreferences("config", MODE_PRIVATE);
			now = Calendar.getInstance();
			tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DAY_OF_YEAR, 1);
			yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_YEAR, -1);

			adapter = new SimpleCursorAdapter(this, R.layout.item_main,
				cursor, new String[]{"_id"}, new int[]{R.id.item});
			adapter.setViewBinder(new ReminderViewBinder(this));
			list.setAdapter(adapter);

			player = new MediaPlayer();
			player.setOnCompletionListener(new PlayCompletionListener(this));
			updateReceiver = new ListUpdateReceiver(this);
			registerReceiver(updateReceiver, new IntentFilter(getPackageName() + "update list"));

			if (getIntent().hasExtra("id")) {
				markDone(getIntent().getIntExtra("id", 0));
			}

			reloadItems();
		}
	}

	/**
	 * Nulling the static handle after closing it means a later reference sees null instead of a
	 * closed database.
	 */
	@Override
	public void onDestroy() {

		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		if (player != null) {
			player.release();
		}
		if (cursor != null) {
			cursor.close();
		}
		if (database != null) {
			database.close();
		}
		database = null;
		super.onDestroy();
	}

	/**
	 * Notif's notification reopens this existing instance with clear-top and single-top, which
	 * delivers its intent here. The id is marked done if present, and the rows are requeried in
	 * either case.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		if (intent.hasExtra("id")) {
			markDone(intent.getIntExtra("id", 0));
		}
		reloadItems();
	}

	/**
	 * The null check covers a pause after onCreate ended early because the database failed to
	 * open.
	 */
	@Override
	protected void onPause() {

		if (player != null && player.isPlaying()) {
			stopPlayback();
		}
		super.onPause();
	}

}
