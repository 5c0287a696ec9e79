/*
 * Robolectric tests of the main list. They check the sort order, with pending reminders by date
 * and done ones newest first, and the toast and close when the database cannot be opened. They
 * check marking a reminder done by long press, removing done rows with their recordings, and the
 * per-row play and stop button. The last test checks that Back asks for a rating until the user
 * has rated.
 */
package com.dalbera.tinyreminders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MainTest extends UserSteps {

    @Test
    public void startShowsPendingByDateThenDoneNewestFirst() {
        // Inserted out of order so the assertions check the sorting, not the insertion order.
        insert("done early", days(-3), 1);
        insert("pending later", days(5), 0);
        insert("done late", days(-1), 1);
        insert("pending soon", days(3), 0);
        startMain();
        assertTrue(main.findViewById(R.id.list).isShown());
        assertEquals("pending soon", text(row(0), R.id.text));
        assertEquals("pending later", text(row(1), R.id.text));
        assertEquals("done late", text(row(2), R.id.text));
        assertEquals("done early", text(row(3), R.id.text));
        // The remove button is shown because done rows exist.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRemove).getVisibility());
    }

    @Test
    public void unreadableDatabaseToastsAndCloses() {
        // A directory at the database path makes opening fail, so Main has to toast and finish
        // during create.
        app.getDatabasePath("reminders.db").mkdirs();
        main = Robolectric.buildActivity(Main.class).create().get();
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.error_db_read), toast());
    }

    @Test
    public void longPressMarksDone() throws Exception {
        startMain();
        addReminder("first", days(1));
        addReminder("second", days(2));
        fire(alarms().getNextScheduledAlarm());
        assertNotNull(notification(1));
        row(0).performLongClick();
        assertEquals(main.getString(R.string.done_ask), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Kept so the test can check that reloading closes the cursor it replaces.
        Cursor shown = main.adapter.getCursor();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown.isClosed());
        assertEquals(main.getString(R.string.done), toast());
        assertEquals("second", text(row(0), R.id.text));
        assertEquals("first", text(row(1), R.id.text));
        assertEquals(color(R.color.item_done), background(row(1)));
        assertNull(notification(1));
        // Only the done reminder's alarm is cancelled; the one left belongs to id 2.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(2, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRemove).getVisibility());
    }

    @Test
    public void removeDoneDeletesDoneRowsAndRecordings() throws Exception {
        // insert's result names the recording file, tying the recording to the done reminder.
        File recording = recording(insert("old", days(-1), 1));
        insert("new", days(1), 0);
        startMain();
        main.findViewById(R.id.btnRemove).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows());
        assertEquals("new", text(row(0), R.id.text));
        assertFalse(recording.exists());
        // With no done rows left, the remove button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btnRemove).getVisibility());
    }

    static boolean showsStop(ImageView button) {
        // Tells the stop icon apart from the play icon by the resource the drawable was made from.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == R.mipmap.img_stop_list;
    }

    @Test
    public void playButtonPlaysStopsAndSwitchesRecordings() throws Exception {
        playable(recording(insert("a", days(1), 0)));
        playable(recording(insert("b", days(2), 0)));
        insert("silent", days(3), 0);
        startMain();
        ImageView a = row(0).findViewById(R.id.play), b = row(1).findViewById(R.id.play);
        assertEquals(View.GONE, row(2).findViewById(R.id.play).getVisibility());
        a.performClick();
        assertTrue(showsStop(a) && main.player.isPlaying());
        a.performClick();
        assertFalse(showsStop(a) || main.player.isPlaying());
        a.performClick();
        // Starting b while a is stopped leaves a showing play and b showing stop.
        b.performClick();
        assertFalse(showsStop(a));
        assertTrue(showsStop(b) && main.player.isPlaying());
        // Once b's playback completes, its button goes back to the play icon.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(showsStop(b));
    }

    @Test
    public void unplayableRecordingToastsErrorPlay() throws Exception {
        // The recording file exists but is not made playable, so pressing play shows the play
        // error.
        recording(insert("a", days(1), 0));
        startMain();
        row(0).findViewById(R.id.play).performClick();
        assertEquals(main.getString(R.string.error_play), toast());
    }

    @Test
    public void backAsksForRatingUntilRated() {
        startMain();
        main.onBackPressed();
        // Refusing closes Main without storing rate, so the next Back asks again.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertFalse(main.prefs.contains("rate"));

        startMain();
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.dalbera.tinyreminders"), store.getData());
        assertFalse(main.isFinishing());
        // rate is now stored, so Back finishes at once without showing the dialog.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
