/*
 * Robolectric tests of what happens when a saved reminder's alarm fires: the notification layout,
 * its texts and colours, the list reload, the wake lock, and playback and release of the
 * recording. They also check that settings turned off suppress text, wake and sound, and that
 * tapping the notification marks the reminder done whether Main is alive or recreated. The last
 * test checks that a boot broadcast reschedules pending reminders exactly as saving did. Steps
 * such as startMain, addReminder, fire and insert come from UserSteps; the tests only assert their
 * visible effects.
 */
package com.dalbera.tinyreminders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlarmTest extends UserSteps {

    /**
     * Collects every MediaPlayer created once the create listener is set; JUnit makes a fresh test
     * instance per method, so the list starts empty each time.
     */
    final List<MediaPlayer> players = new ArrayList<>();

    /** A reminder saved through Edit, with a playable recording, on a sleeping screen. */
    void prepare() throws Exception {
        startMain();
        addReminder("Call", days(1));
        playable(recording(1));
        // The listener is set after the reminder is saved, so players made before this point are
        // not collected and players.get(0) is the first one created afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The screen is reported as off so that firing the alarm goes through the wake-up path.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    View notificationView(int id) {
        // Inflates the notification's RemoteViews into a throwaway parent so its child views can
        // be queried.
        return notification(id).contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void firedAlarmPostsNotificationReloadsListWakesAndPlays() throws Exception {
        prepare();
        // Written straight to the database after Main loaded, so only a reload can make it appear
        // as the second row.
        insert("added meanwhile", days(3), 0);
        fire(alarms().getNextScheduledAlarm());
        View view = notificationView(1);
        assertEquals("Tomorrow at 09:05", text(view, R.id.date));
        assertEquals("Call", text(view, R.id.text));
        assertEquals(color(R.color.item_tomorrow), ((ColorDrawable) view.findViewById(R.id.bg).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) view.findViewById(R.id.date)).getCurrentTextColor());
        assertEquals(2, rows());
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(players.get(0).isPlaying());
        // Advancing the looper lets playback complete, after which the player must have been
        // released.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void settingsHideTextAndKeepTheAlarmQuiet() throws Exception {
        // Committed before prepare so the settings are in place before Main starts and the alarm
        // fires.
        app.getSharedPreferences("config", 0).edit().putBoolean("config_text", false)
            .putBoolean("config_record", false).putBoolean("config_wake", false).commit();
        prepare();
        fire(alarms().getNextScheduledAlarm());
        assertEquals(View.GONE, notificationView(1).findViewById(R.id.text).getVisibility());
        assertNull(ShadowPowerManager.getLatestWakeLock());
        // With recording turned off, no MediaPlayer is ever created.
        assertTrue(players.isEmpty());
    }

    @Test
    public void tappingTheNotificationMarksTheReminderDone() throws Exception {
        startMain();
        addReminder("first", days(1));
        addReminder("second", days(2));
        fire(alarms().getNextScheduledAlarm());
        // Main brought back
        controller.newIntent(shadowOf(notification(1).contentIntent).getSavedIntent());
        assertEquals("first", text(row(1), R.id.text));
        assertEquals(color(R.color.item_done), background(row(1)));
        assertNull(notification(1));

        // Main is destroyed first, so the second notification's intent has to start a new Main,
        // which shows both reminders done.
        controller.pause().stop().destroy();
        fire(alarms().getNextScheduledAlarm());
        // Main started
        main = Robolectric.buildActivity(Main.class, shadowOf(notification(2).contentIntent).getSavedIntent()).setup().get();
        assertEquals(color(R.color.item_done), background(row(0)));
        assertEquals(color(R.color.item_done), background(row(1)));
    }

    static String describe(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Builds a comparable key from trigger time, repeat interval and the intent's id, text and
        // date extras, with 0 or null when an extra is missing.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        return alarm.triggerAtTime + "/" + alarm.interval + "/" + intent.getIntExtra("id", 0)
            + "/" + intent.getStringExtra("text") + "/" + intent.getLongExtra("date", 0);
    }

    @Test
    public void bootSchedulesPendingRemindersAsSaveDid() {
        // These become the defaults for the reminders added next, so the saved alarms use
        // remind-time position 1 and repeat position 5.
        app.getSharedPreferences("config", 0).edit().putInt("remind_time", 1).putInt("repeat_interval", 5).commit();
        startMain();
        addReminder("first", days(1));
        addReminder("second", days(2));
        // A done reminder inserted directly has no alarm, and the reboot must not schedule one
        // either.
        insert("done", days(3), 1);
        List<String> saved = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            saved.add(describe(alarm));
            // Every alarm is cancelled so that only the boot broadcast can recreate them.
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        List<String> rescheduled = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            rescheduled.add(describe(alarm));
        }
        assertEquals(2, saved.size());
        // Repeat position 5 gives a one-day interval of 86400000 ms, matching EditTest.
        assertTrue(saved.get(0).contains("/86400000/"));
        // List equality also compares order, so the rebuilt alarms must match the saved ones in
        // number, values and order.
        assertEquals(saved, rescheduled);
    }
}
