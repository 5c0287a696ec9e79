/*
 * Drives the app's screens under Robolectric as a user would, for the test classes that extend
 * this one. startMain must run first, since open, returnToMain, row and rows all read the main
 * field. open keeps the intent Main started in started and builds the child screen from it;
 * returnToMain then hands that screen's result code back to Main. Helpers that click a button
 * drain the main looper afterwards, so work posted by the click has run before a test looks. The
 * rest read rows, toasts, alarms and notifications, or put reminders and recordings in place.
 */
package com.dalbera.tinyreminders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * What a user does: starts Main, goes through its buttons to Edit and Config and back, answers
 * dialogs. Reminders are saved through Edit, due at 09:05 on the given day, unless a test needs
 * them already in the database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UserSteps {

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<Main> controller;
    Main main;
    /**
     * Each open overwrites this, so returnToMain always answers the screen opened last.
     */
    ShadowActivity.IntentForResult started;
    ActivityController<? extends Activity> child;

    Main startMain() {
        controller = Robolectric.buildActivity(Main.class).setup();
        return main = controller.get();
    }

    /** Taps a view of Main and opens the screen that Main starts for it. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(View view, Class<T> screen) {
        view.performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        // Built from the very intent Main started, so the screen gets the extras a real launch
        // would give it.
        child = Robolectric.buildActivity(screen, started.intent).setup();
        return (T) child.get();
    }

    Edit openEdit(View view) {
        return open(view, Edit.class);
    }

    /** Gives Main the result of the screen it started. */
    void returnToMain(Activity screen) {
        // Only the result code goes back; the data intent is null. The idle call then runs
        // whatever Main posted while handling the result.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        idle();
    }

    void addReminder(String text, Calendar day) {
        Edit edit = openEdit(main.findViewById(R.id.btnNew));
        ((TextView) edit.findViewById(R.id.txtText)).setText(text);
        pickDate(edit, day);
        pickTime(edit, 9, 5);
        edit.findViewById(R.id.btnSave).performClick();
        returnToMain(edit);
    }

    void pickDate(Edit edit, Calendar day) {
        edit.findViewById(R.id.txtDate).performClick();
        // The click just opened this dialog, so it is the latest one; the cast fails if the click
        // showed some other kind.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, as DatePickerDialog's do, so MONTH passes through unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    void pickTime(Edit edit, int hour, int minute) {
        edit.findViewById(R.id.txtTime).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is on the 24-hour clock: (9, 5) gives 09:05.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A reminder already in the database. */
    long insert(String text, Calendar day, int done) {
        ContentValues values = new ContentValues();
        values.put("_text", text);
        // This keeps the Calendar's current time of day, unlike addReminder, which always picks
        // 09:05.
        values.put("_date", day.getTimeInMillis());
        values.put("_remind_time", 0);
        values.put("_repeat_interval", 0);
        values.put("_done", done);
        return new DatabaseOpener().open(app).insert("_items", null, values);
    }

    /** A recording where the app keeps it; Robolectric's recorder writes none. */
    File recording(Object name) throws IOException {
        // name is an Object, so a number works too: 7 gives "7.mp3". An existing file is left as
        // it is.
        File file = new File(app.getFilesDir(), name + ".mp3");
        file.createNewFile();
        return file;
    }

    /** Lets Robolectric's MediaPlayer play the file, for a second. */
    static File playable(File file) {
        // The MediaInfo has a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        // Runs posted work first, so the list has laid out its rows; getChildAt counts only the
        // rows on screen.
        idle();
        return ((ListView) main.findViewById(R.id.list)).getChildAt(position);
    }

    int rows() {
        // Counts all adapter items, including rows that are off screen.
        return ((ListView) main.findViewById(R.id.list)).getCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int background(View view) {
        // getCurrent picks the drawable for the view's present state; the cast fails unless that
        // drawable is a GradientDrawable.
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    int color(int id) {
        return app.getColor(id);
    }

    static Calendar days(int count) {
        Calendar day = Calendar.getInstance();
        // days(0) is now, days(-1) is this time yesterday; adding DAY_OF_YEAR carries over into
        // the next year.
        day.add(Calendar.DAY_OF_YEAR, count);
        return day;
    }

    static long at(Calendar day, int hour, int minute) {
        // Works on a clone, so the caller's Calendar is unchanged. For example, at(days(1), 9, 5)
        // gives tomorrow at 09:05:00.000, the moment addReminder picks.
        Calendar time = (Calendar) day.clone();
        time.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** The alarm's moment: its intent delivered as AlarmManager would. */
    static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sends the alarm's PendingIntent; idle then lets the receiving code run before the test
        // checks its effects.
        alarm.operation.send();
        idle();
    }

    Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
