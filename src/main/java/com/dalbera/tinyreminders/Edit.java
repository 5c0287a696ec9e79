/*
 * Creates or edits one reminder row in the SQLite table _items, where an intent "id" of 0 means a
 * new reminder. reminderCalendar holds the chosen moment; DateSetListener and TimeSetListener
 * receive the picker results, and updateDisplay shows the date and time as text. A voice note is
 * recorded into the temporary file 0.mp3 and played through one shared MediaPlayer. Saving moves
 * that file to <id>.mp3, writes the row, cancels any notification with the same id and sets a
 * repeating alarm broadcast to Notif. The flags recording, soundRecorded and soundRemoved carry
 * the sound state between the button handlers and save, and onDestroy releases the media objects
 * and deletes any leftover temporary recording.
 */
package com.dalbera.tinyreminders;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Edit extends Activity {

    SharedPreferences prefs;
    Toast toast;
    // Edit's own handle, so it outlives Main being destroyed while this screen is open.
    SQLiteDatabase database;
    Cursor cursor;
    /**
     * Zero while the reminder is new. save replaces it with the new row id after the insert.
     */
    int reminderId;

    MediaRecorder recorder;
    /**
     * Tells stopSound whether to stop the recorder or the player.
     */
    boolean recording;
    /**
     * soundRecorded and soundRemoved are never true together: stopping a recording sets one and
     * clears the other, and the remove button does the reverse.
     */
    boolean soundRecorded;
    boolean soundRemoved;
    /**
     * Points to 0.mp3 while a recording is made or played back, and to <id>.mp3 otherwise.
     */
    File soundFile;
    MediaPlayer player;

    DatePickerDialog dateDialog;
    TimePickerDialog timeDialog;
    Calendar reminderCalendar, todayCalendar, tomorrowCalendar, yesterdayCalendar;
    DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimeSetListener(this);

    void save() {
        // The alarm time is the reminder time minus a lead time in seconds, picked from
        // timeSeconds by the remindTime spinner position. For example, a reminder at 10:00 with a
        // selected entry of 900 gives an alarm at 09:45.
        long reminderDate = reminderCalendar.getTimeInMillis() - getResources().getIntArray(R.array.timeSeconds)[((Spinner) findViewById(R.id.remindTime)).getSelectedItemPosition()] * 1000;
        // An alarm time that is not in the future is refused, and the screen stays open so the
        // user can change it.
        if (reminderDate <= System.currentTimeMillis()) {
            showToast(R.string.error_remind);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_text", ((TextView) findViewById(R.id.txtText)).getText().toString().trim());
        values.put("_date", reminderCalendar.getTimeInMillis());
        values.put("_remind_time", ((Spinner) findViewById(R.id.remindTime)).getSelectedItemPosition());
        values.put("_repeat_interval", ((Spinner) findViewById(R.id.repeatInterval)).getSelectedItemPosition());
        // Saving always resets the reminder to not done, including when an existing row is edited.
        values.put("_done", 0);
        if (0 == reminderId) {
            // The insert comes before the sound file is named, because the file name needs the row
            // id.
            reminderId = (int) database.insert("_items", null, values);
        } else {
            database.update("_items", values, "_id = " + reminderId, null);
        }
        soundFile = new File(getFilesDir(), reminderId + ".mp3");
        // A new recording is kept in 0.mp3 until the reminder is saved
        if (soundRecorded) {
            File recordingFile = new File(getFilesDir(), "0.mp3");
            recordingFile.renameTo(soundFile);
        }
        // If the user removed the sound and did not record again, soundRecorded is false, so 0.mp3
        // is not moved and the saved file is deleted.
        if (soundRemoved && soundFile.exists()) soundFile.delete();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(reminderId);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                reminderDate,
                getResources().getIntArray(R.array.timeSeconds)[((Spinner) findViewById(R.id.repeatInterval)).getSelectedItemPosition()] * 1000,
                PendingIntent.getBroadcast(this, reminderId, new Intent(this, Notif.class)
                        .putExtra("id", reminderId)
                        .putExtra("text", ((TextView) findViewById(R.id.txtText)).getText().toString().trim())
                        .putExtra("date", reminderCalendar.getTimeInMillis()),
                        PendingIntent.FLAG_CANCEL_CURRENT));
        showToast(R.string.saved);
        // RESULT_OK tells the activity that started this screen that a reminder was saved.
        setResult(RESULT_OK);
        finish();
    }

    void showToast(int textId) {
        // Cancelling the previous toast makes a new message replace it at once.
        if (null != toast) toast.cancel();
        toast = Toast.makeText(this, getString(textId), Toast.LENGTH_SHORT);
        ((TextView) toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        toast.show();
    }

    void confirmRemove() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.remove_ask));
        builder.setPositiveButton(getString(R.string.yes), new EditDeleteListener(this));
        builder.setNegativeButton(getString(R.string.no), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    void playSound() {
        // Clearing this makes a later stopSound stop the player and not the recorder.
        recording = false;
        try {
            // reset lets the same player be reused after an earlier playback or a failed attempt.
            player.reset();
            player.setDataSource(soundFile.getPath());
            player.prepare();
            player.start();
            findViewById(R.id.btnPlay).setEnabled(false);
            findViewById(R.id.btnRecord).setEnabled(false);
            findViewById(R.id.btnRemoveSound).setEnabled(false);
            findViewById(R.id.btnStop).setEnabled(true);
        } catch (Exception e) {
            // On failure the buttons are left as they were, so the user can try again.
            showToast(R.string.error_play);
        }
    }

    void startRecording() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is checked in onRequestPermissionsResult, which calls this method
            // again once permission is granted.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
            return;
        }

        try {
            // Records into the temporary 0.mp3. The real file for the reminder is only replaced in
            // save.
            soundFile = new File(getFilesDir(), "0.mp3");
            recorder = new MediaRecorder();
            // MediaRecorder needs the source, then the output format, then the encoder, all before
            // prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(192000);
            recorder.setOutputFile(soundFile.getPath());
            recorder.prepare();
            recorder.start();
            findViewById(R.id.btnRecord).setEnabled(false);
            findViewById(R.id.btnPlay).setEnabled(false);
            findViewById(R.id.btnRemoveSound).setEnabled(false);
            findViewById(R.id.btnStop).setEnabled(true);
            ((TextView) findViewById(R.id.txtSound)).setText(R.string.recording);
            recording = true;
        } catch (Exception e) {
            showToast(R.string.error_record);
        }
    }

    /**
     * Uses today, tomorrow and yesterday only when day, month and year all match the comparison
     * calendars, which were fixed in onCreate.
     */
    void updateDisplay() {
        String dateString;

        if (reminderCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH)
                && reminderCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                && reminderCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
            dateString = getString(R.string.today);
        } else if (reminderCalendar.get(Calendar.DAY_OF_MONTH) == tomorrowCalendar.get(Calendar.DAY_OF_MONTH)
                && reminderCalendar.get(Calendar.MONTH) == tomorrowCalendar.get(Calendar.MONTH)
                && reminderCalendar.get(Calendar.YEAR) == tomorrowCalendar.get(Calendar.YEAR)) {
            dateString = getString(R.string.tomorrow);
        } else if (reminderCalendar.get(Calendar.DAY_OF_MONTH) == yesterdayCalendar.get(Calendar.DAY_OF_MONTH)
                && reminderCalendar.get(Calendar.MONTH) == yesterdayCalendar.get(Calendar.MONTH)
                && reminderCalendar.get(Calendar.YEAR) == yesterdayCalendar.get(Calendar.YEAR)) {
            dateString = getString(R.string.yesterday);
        } else {
            // English puts the month name before the day, with ", year" added only when the year
            // differs from this year. Other languages put the day first and add " year" instead.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                dateString = getResources().getStringArray(R.array.months)[reminderCalendar.get(Calendar.MONTH)] + " " + reminderCalendar.get(Calendar.DAY_OF_MONTH) +
                        ((reminderCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) ? "" : ", " + reminderCalendar.get(Calendar.YEAR));
            } else {
                dateString = reminderCalendar.get(Calendar.DAY_OF_MONTH) + " " + getResources().getStringArray(R.array.months)[reminderCalendar.get(Calendar.MONTH)] +
                        ((reminderCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) ? "" : " " + reminderCalendar.get(Calendar.YEAR));
            }
        }
        ((TextView) findViewById(R.id.txtDate)).setText(dateString);

        ((TextView) findViewById(R.id.txtTime))
                .setText(((reminderCalendar.get(Calendar.HOUR_OF_DAY) < 10) ?
                  "0" + reminderCalendar.get(Calendar.HOUR_OF_DAY) : reminderCalendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                (reminderCalendar.get(Calendar.MINUTE) < 10 ? "0" + reminderCalendar.get(Calendar.MINUTE) : reminderCalendar.get(Calendar.MINUTE)));
    }

    void stopSound() {
        // Stopping a recording finishes the file and marks it to be moved in save.
        if (recording) {
            recorder.stop();
            recorder.release();
            recorder = null;
            soundRecorded = true;
            soundRemoved = false;
            ((TextView) findViewById(R.id.txtSound)).setText(R.string.sound);
        } else player.stop();
        // Whichever branch ran, the buttons go back to the idle set: stop is off and the rest are
        // on.
        findViewById(R.id.btnStop).setEnabled(false);
        findViewById(R.id.btnPlay).setEnabled(true);
        findViewById(R.id.btnRemoveSound).setEnabled(true);
        findViewById(R.id.btnRecord).setEnabled(true);
    }

    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.txtDate:
                dateDialog.show();
                break;
            case R.id.txtTime:
                timeDialog.show();
                break;
            case R.id.btnPlay:
                playSound();
                break;
            case R.id.btnStop:
                stopSound();
                break;
            case R.id.btnRecord:
                startRecording();
                break;
            case R.id.btnRemoveSound:
                // Only flags the removal here. The file is deleted in save, so leaving the screen
                // without saving keeps the sound.
                view.setEnabled(false);
                findViewById(R.id.btnPlay).setEnabled(false);
                findViewById(R.id.btnStop).setEnabled(false);
                findViewById(R.id.btnRecord).setEnabled(true);
                soundRemoved = true;
                soundRecorded = false;
                break;
            case R.id.btnSave:
                save();
                break;
            case R.id.btnRemoveReminder:
                confirmRemove();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        reminderCalendar = Calendar.getInstance();
        // Sets the starting time to the next whole minute: 10:15:40 becomes 10:16:00.
        reminderCalendar.add(Calendar.MINUTE, 1);
        reminderCalendar.set(Calendar.SECOND, 0);
        reminderCalendar.set(Calendar.MILLISECOND, 0);
        todayCalendar = Calendar.getInstance();
        tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);
        yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);

        reminderId = getIntent().getIntExtra("id", 0);
        // The database is opened before the edit branch below, which queries it.
        database = new DatabaseOpener().open(this);
        prefs = getSharedPreferences("config", MODE_PRIVATE);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner, getResources().getStringArray(R.array.remindTime));
        adapter.setDropDownViewResource(R.layout.item_spinner);
        Spinner spinner = findViewById(R.id.remindTime);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new RemindTimeSelectedListener(this));
        adapter = new ArrayAdapter<>(this, R.layout.spinner, getResources().getStringArray(R.array.repeatInterval));
        adapter.setDropDownViewResource(R.layout.item_spinner);
        spinner = findViewById(R.id.repeatInterval);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new RepeatIntervalSelectedListener(this));

        soundFile = new File(getFilesDir(), reminderId + ".mp3");
        // For a new reminder this checks 0.mp3, because reminderId is still 0.
        if (!soundFile.exists()) {
            findViewById(R.id.btnPlay).setEnabled(false);
            findViewById(R.id.btnRemoveSound).setEnabled(false);
        }
        findViewById(R.id.btnStop).setEnabled(false);
        player = new MediaPlayer();
        player.setOnCompletionListener(new EditPlaybackListener(this));

        if (0 == reminderId) {
            // A new reminder cannot be deleted, and its spinners start from the stored default
            // positions.
            findViewById(R.id.btnRemoveReminder).setVisibility(View.GONE);
            ((Spinner) findViewById(R.id.remindTime)).setSelection(prefs.getInt("remind_time", 0));
            ((Spinner) findViewById(R.id.repeatInterval)).setSelection(prefs.getInt("repeat_interval", 0));
        } else {
            ((TextView) findViewById(R.id.txtHeader)).setText(R.string.edit);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Only the first row is read, because the query selects by id.
            cursor = database.rawQuery("SELECT * FROM _items WHERE _id = " + reminderId, null);
            cursor.moveToFirst();
            // The stored date replaces the next-minute default before the pickers are built below.
            reminderCalendar.setTime(new Date(cursor.getLong(cursor.getColumnIndex("_date"))));
            ((TextView) findViewById(R.id.txtText)).setText(cursor.getString(cursor.getColumnIndex("_text")));
            ((Spinner) findViewById(R.id.remindTime)).setSelection(cursor.getInt(cursor.getColumnIndex("_remind_time")));
            ((Spinner) findViewById(R.id.repeatInterval)).setSelection(cursor.getInt(cursor.getColumnIndex("_repeat_interval")));
        }

        // The pickers are built after reminderCalendar has its final value, so they open at the
        // reminder's date and time.
        dateDialog = new DatePickerDialog(this, dateSetListener, reminderCalendar.get(Calendar.YEAR), reminderCalendar.get(Calendar.MONTH), reminderCalendar.get(Calendar.DAY_OF_MONTH));
        timeDialog = new TimePickerDialog(this, timeSetListener, reminderCalendar.get(Calendar.HOUR_OF_DAY), reminderCalendar.get(Calendar.MINUTE), true);
        dateDialog.setTitle("");
        timeDialog.setTitle("");

        // Called last, so the text shows either the loaded date or the next-minute default.
        updateDisplay();
    }

    @Override
    public void onDestroy() {
        if (null != cursor) cursor.close();
        if (null != database) database.close();
        if (null != recorder) recorder.release();
        if (null != player) player.release();
        // Deletes an unsaved recording. After a successful save, 0.mp3 has already been moved, so
        // nothing is left here to delete.
        soundFile = new File(getFilesDir(), "0.mp3");
        if (soundFile.exists()) soundFile.delete();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // An enabled stop button means a recording or playback is running, so it is ended before
        // the screen loses focus.
        if (findViewById(R.id.btnStop).isEnabled()) stopSound();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only handles the code used in startRecording. A denial or an empty result shows the
        // recording error.
        if (requestCode == 100) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) startRecording();
            else showToast(R.string.error_record);
        }
    }

}
