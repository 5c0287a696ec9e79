/*
 * Robolectric tests of the Edit screen. They cover saving a new reminder with date, time, remind
 * offset and repeat; refusing a past alarm time; editing an existing row; and removing a reminder
 * along with its alarm, notification and recording. They also cover recording, playing, keeping,
 * removing and discarding a voice note, and the errors for a refused microphone or an unplayable
 * take. The spinner choices made in one test become the next new reminder's defaults.
 */
package com.dalbera.tinyreminders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

public class EditTest extends UserSteps {

    static void click(Edit edit, int id) {
        edit.findViewById(id).performClick();
    }

    static Spinner spinner(Edit edit, int id) {
        return edit.findViewById(id);
    }

    @Test
    public void newReminderIsSavedScheduledAndListed() {
        startMain();
        Edit edit = openEdit(main.findViewById(R.id.btnNew));
        ((TextView) edit.findViewById(R.id.txtText)).setText(" Call Bob ");
        pickDate(edit, days(1));
        assertEquals("Tomorrow", text(edit.getWindow().getDecorView(), R.id.txtDate));
        pickTime(edit, 9, 5);
        assertEquals("09:05", text(edit.getWindow().getDecorView(), R.id.txtTime));
        spinner(edit, R.id.remindTime).setSelection(1);
        spinner(edit, R.id.repeatInterval).setSelection(5);
        // Runs the pending spinner selection callbacks, which store the positions as defaults.
        idle();
        click(edit, R.id.btnSave);
        assertEquals(edit.getString(R.string.saved), toast());
        assertTrue(edit.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Remind-time position 1 moves the trigger 300000 ms, five minutes, before 09:05 tomorrow.
        assertEquals(at(days(1), 9, 5) - 300_000, alarm.triggerAtTime);
        // Repeat position 5 gives 86400000 ms, one day.
        assertEquals(86_400_000, alarm.interval);
        returnToMain(edit);
        assertEquals("Tomorrow at 09:05", text(row(0), R.id.date));
        assertEquals("Call Bob", text(row(0), R.id.text));
        assertEquals(color(R.color.item_tomorrow), background(row(0)));
        // The choices are the next new reminder's defaults.
        edit = openEdit(main.findViewById(R.id.btnNew));
        assertEquals(1, spinner(edit, R.id.remindTime).getSelectedItemPosition());
        assertEquals(5, spinner(edit, R.id.repeatInterval).getSelectedItemPosition());
    }

    @Test
    public void pastAlarmTimeIsRefused() {
        startMain();
        Edit edit = openEdit(main.findViewById(R.id.btnNew));
        // Yesterday at the default time, so the alarm time is already past and saving is refused.
        pickDate(edit, days(-1));
        click(edit, R.id.btnSave);
        assertEquals(edit.getString(R.string.error_remind), toast());
        assertFalse(edit.isFinishing());
        // The refused save must leave the static database without any row and the alarm manager
        // without any alarm.
        assertEquals(0, DatabaseUtils.queryNumEntries(Main.database, "_items"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void tappingARowEditsThatReminder() {
        startMain();
        addReminder("Call", days(1));
        Edit edit = openEdit(row(0));
        View screen = edit.getWindow().getDecorView();
        assertEquals(edit.getString(R.string.edit), text(screen, R.id.txtHeader));
        assertEquals("Call", text(screen, R.id.txtText));
        assertEquals("09:05", text(screen, R.id.txtTime));
        ((TextView) edit.findViewById(R.id.txtText)).setText("Call Ann");
        pickTime(edit, 10, 30);
        click(edit, R.id.btnSave);
        returnToMain(edit);
        // Saving an edited reminder replaces it, so there is still one row and one alarm.
        assertEquals(1, rows());
        assertEquals("Call Ann", text(row(0), R.id.text));
        assertEquals("Tomorrow at 10:30", text(row(0), R.id.date));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // With the default remind-time position the alarm fires at the reminder time itself, with
        // no offset.
        assertEquals(at(days(1), 10, 30), alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void removeDeletesRowAlarmNotificationAndRecording() throws Exception {
        startMain();
        addReminder("Call", days(1));
        // Firing creates the notification, so removing the reminder has one to cancel.
        fire(alarms().getNextScheduledAlarm());
        File recording = recording(1);
        Edit edit = openEdit(row(0));
        click(edit, R.id.btnRemoveReminder);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(edit.getString(R.string.removed), toast());
        returnToMain(edit);
        assertEquals(0, rows());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(notification(1));
        assertFalse(recording.exists());

        // Main destroyed by the system while Edit is open.
        addReminder("Call", days(1));
        edit = openEdit(row(0));
        // Main is destroyed while Edit stays open, so the removal must not rely on a live Main; a
        // new Main then finds no rows.
        controller.pause().stop().destroy();
        click(edit, R.id.btnRemoveReminder);
        answer(DialogInterface.BUTTON_POSITIVE);
        startMain();
        assertEquals(0, rows());
    }

    @Test
    public void voiceNoteIsRecordedPlayedKeptRemovedOrDiscarded() throws Exception {
        startMain();
        // Granting the permission up front lets the record button start at once, without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Edit edit = openEdit(main.findViewById(R.id.btnNew));
        click(edit, R.id.btnRecord);
        assertEquals(edit.getString(R.string.recording), text(edit.getWindow().getDecorView(), R.id.txtSound));
        // recording(0) is the take file of the unsaved reminder, made playable so playback can
        // start.
        File take = playable(recording(0));
        click(edit, R.id.btnStop);
        click(edit, R.id.btnPlay);
        // While playing, the stop button is enabled so playback can be stopped.
        assertTrue(edit.player.isPlaying() && edit.findViewById(R.id.btnStop).isEnabled());
        click(edit, R.id.btnStop);
        assertFalse(edit.player.isPlaying());
        click(edit, R.id.btnSave);
        returnToMain(edit);
        File kept = new File(app.getFilesDir(), "1.mp3");
        // Saving moves the take to the file named after the new reminder's id 1, leaving no take
        // behind.
        assertTrue(kept.exists() && !take.exists());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.play).getVisibility());

        edit = openEdit(row(0));
        click(edit, R.id.btnRemoveSound);
        click(edit, R.id.btnSave);
        assertFalse(kept.exists());

        // Leaving unsaved discards the take.
        edit = openEdit(main.findViewById(R.id.btnNew));
        click(edit, R.id.btnRecord);
        recording(0);
        click(edit, R.id.btnStop);
        // Destroying Edit without saving must delete the new take.
        child.pause().stop().destroy();
        assertFalse(take.exists());
    }

    @Test
    public void refusedMicrophoneAndUnplayableTakeGiveErrors() throws Exception {
        startMain();
        Edit edit = openEdit(main.findViewById(R.id.btnNew));
        click(edit, R.id.btnRecord);
        // The first record click only asks for RECORD_AUDIO, because the permission is not granted
        // yet.
        String[] asked = shadowOf(edit).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked);
        // The denial is passed back by hand, since Robolectric does not answer the request itself.
        edit.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(edit.getString(R.string.error_record), toast());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(edit, R.id.btnRecord);
        recording(0);
        click(edit, R.id.btnStop);
        // This take was not made playable, so playing it shows the play error.
        click(edit, R.id.btnPlay);
        assertEquals(edit.getString(R.string.error_play), toast());
    }
}
