/*
 * One Robolectric walk through the Config screen. It turns off the text, record and wake check
 * boxes and checks the stored flags. It then picks a new colour and white text for later reminders
 * in the colour dialog, and checks that the Config button and Main's list row are both restyled
 * from the saved preferences.
 */
package com.dalbera.tinyreminders;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConfigTest extends UserSteps {

    @Test
    public void settingsAreStoredAndColoursRestyleTheList() {
        // A reminder 30 days ahead, which the list draws with the later colour, as the last two
        // assertions confirm once that colour changes.
        insert("later", days(30), 0);
        startMain();
        Config config = open(main.findViewById(R.id.btnConfig), Config.class);
        SharedPreferences prefs = config.getSharedPreferences("config", 0);
        // Each box starts checked, and one click turns it off and stores false.
        for (int box : new int[]{R.id.checkText, R.id.checkRecord, R.id.checkWake}) {
            assertTrue(((CheckBox) config.findViewById(box)).isChecked());
            config.findViewById(box).performClick();
        }
        assertFalse(prefs.getBoolean("config_text", true));
        assertFalse(prefs.getBoolean("config_record", true));
        assertFalse(prefs.getBoolean("config_wake", true));

        config.findViewById(R.id.colorLater).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView picker = dialog.findViewById(R.id.colorPicker);
        CheckBox black = dialog.findViewById(R.id.btnBlack), white = dialog.findViewById(R.id.btnWhite);
        assertEquals(color(R.color.item_later), picker.getSelectedColor());
        assertTrue(black.isChecked() && !white.isChecked());
        // The touch point is only there to move the selection; the next assertion just requires
        // the colour to change from the default.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
            picker.getWidth() * 2 / 3f, picker.getHeight() * 3 / 4f, 0));
        int picked = picker.getSelectedColor();
        assertNotEquals(color(R.color.item_later), picked);
        // The black and white boxes exclude each other, so checking white clears black.
        white.performClick();
        assertTrue(white.isChecked() && !black.isChecked());
        // Confirming stores the picked colour and a true text_later flag, which Config applies to
        // its own button at once.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(picked, prefs.getInt("color_later", 0));
        assertTrue(prefs.getBoolean("text_later", false));
        TextView later = config.findViewById(R.id.colorLater);
        assertEquals(picked, background(later));
        assertEquals(Color.WHITE, later.getCurrentTextColor());

        // Main rebuilds its rows on return, so the row takes the new background and white date
        // text.
        returnToMain(config);
        assertEquals(picked, background(row(0)));
        assertEquals(Color.WHITE, ((TextView) row(0).findViewById(R.id.date)).getCurrentTextColor());
    }
}
