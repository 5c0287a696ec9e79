/*
 * Shows the settings screen and saves its choices to the "config" SharedPreferences file. Three
 * checkboxes write their flags as soon as they are clicked. Five colour buttons are each drawn
 * with a stored colour and a stored white-or-black text flag, one pair of keys for each button.
 * Clicking one records which button it was in selectedColorId and opens a dialog with a colour
 * picker and a white/black choice. The dialog's save button gets a ColorDialogClickListener built
 * from this activity and the picker, and the dialog and both checkboxes are left in fields on the
 * activity.
 */
package com.dalbera.tinyreminders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

public class Config extends Activity {

    SharedPreferences prefs;
    /**
     * Set in onClick just before the dialog opens and not cleared afterwards, so it names the last
     * colour button clicked.
     */
    int selectedColorId;
    AlertDialog colorDialog;
    /**
     * Both checkbox fields are null until showColorDialog has run once, and the btnWhite and
     * btnBlack cases in onClick depend on them.
     */
    CheckBox whiteCheckBox;
    CheckBox blackCheckBox;

    /**
     * Builds a two-state background for one colour button. The pressed look is the same for every
     * button, and the normal look uses that button's stored colour, or its resource default when
     * none is stored.
     */
    void styleColorButton(int id) {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable selectedShape = new GradientDrawable();
        selectedShape.setCornerRadius(getResources().getDimension(R.dimen.corner));
        selectedShape.setColor(getResources().getColor(R.color.item_pressed));
        // A StateListDrawable uses the first state that matches, and a pressed button is also
        // enabled, so the pressed shape has to be added before the enabled one or it would never
        // appear.
        states.addState(new int[]{ android.R.attr.state_pressed }, selectedShape);
        GradientDrawable normalShape = new GradientDrawable();
        normalShape.setCornerRadius(getResources().getDimension(R.dimen.corner));
        boolean textWhite = false;
        // The key pairs here must match the ones in onClick. For an id not listed, the normal
        // shape gets no colour and the text stays black.
        switch(id) {
            case R.id.colorLater:
                normalShape.setColor(prefs.getInt("color_later", getResources().getColor(R.color.item_later)));
                textWhite = prefs.getBoolean("text_later", false);
                break;
            case R.id.colorTomorrow:
                normalShape.setColor(prefs.getInt("color_tomorrow", getResources().getColor(R.color.item_tomorrow)));
                textWhite = prefs.getBoolean("text_tomorrow", false);
                break;
            case R.id.colorToday:
                normalShape.setColor(prefs.getInt("color_today", getResources().getColor(R.color.item_today)));
                textWhite = prefs.getBoolean("text_today", false);
                break;
            case R.id.colorActive:
                normalShape.setColor(prefs.getInt("color_active", getResources().getColor(R.color.item_active)));
                textWhite = prefs.getBoolean("text_active", false);
                break;
            case R.id.colorDone:
                normalShape.setColor(prefs.getInt("color_done", getResources().getColor(R.color.item_done)));
                textWhite = prefs.getBoolean("text_done", false);
                break;
        }
        states.addState(new int[]{android.R.attr.state_enabled}, normalShape);
        // A text flag of true gives white text and false gives black text, and a missing flag
        // counts as black.
        findViewById(id).setBackgroundDrawable(states);
        ((TextView) findViewById(id)).setTextColor(getResources().getColor(textWhite? R.color.item_text_white : R.color.item_text_black));
    }

    /**
     * Inflates a new dialog layout on every call, so the checkboxes and picker from any earlier
     * dialog are replaced in the fields.
     */
    void showColorDialog(int color, boolean textWhite) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_color, null, false);
        builder.setView(dialogLayout);
        blackCheckBox = dialogLayout.findViewById(R.id.btnBlack);
        whiteCheckBox = dialogLayout.findViewById(R.id.btnWhite);
        // The checkboxes start unchecked in the new layout, so exactly one of them is checked when
        // the dialog opens.
        if (textWhite) whiteCheckBox.setChecked(true);
        else blackCheckBox.setChecked(true);
        ColorPickerView pickerView = dialogLayout.findViewById(R.id.colorPicker);
        pickerView.setColor(color, false);
        builder.setNegativeButton(R.string.cancel, null);
        // No listener is set on cancel, so cancelling just closes the dialog and saves nothing.
        builder.setPositiveButton(R.string.save, new ColorDialogClickListener(this, pickerView));
        colorDialog = builder.create();
        colorDialog.show();
    }

    public void onClick(View view) {
        // A colour button reads the same colour and text keys as styleColorButton, so the dialog
        // opens with the colour the button currently shows.
        switch(view.getId()) {
            case R.id.colorActive:
                selectedColorId = R.id.colorActive;
                showColorDialog(prefs.getInt("color_active", getResources().getColor(R.color.item_active)),
                                prefs.getBoolean("text_active", false));
                break;
            case R.id.colorDone:
                selectedColorId = R.id.colorDone;
                showColorDialog(prefs.getInt("color_done", getResources().getColor(R.color.item_done)),
                                prefs.getBoolean("text_done", false));
                break;
            case R.id.colorLater:
                selectedColorId = R.id.colorLater;
                showColorDialog(prefs.getInt("color_later", getResources().getColor(R.color.item_later)),
                                prefs.getBoolean("text_later", false));
                break;
            case R.id.colorTomorrow:
                selectedColorId = R.id.colorTomorrow;
                showColorDialog(prefs.getInt("color_tomorrow", getResources().getColor(R.color.item_tomorrow)),
                        prefs.getBoolean("text_tomorrow", false));
                break;
            case R.id.colorToday:
                selectedColorId = R.id.colorToday;
                showColorDialog(prefs.getInt("color_today", getResources().getColor(R.color.item_today)),
                                prefs.getBoolean("text_today", false));
                break;
            case R.id.btnWhite:
                // These two cases make the pair of checkboxes act as a single choice: clicking one
                // clears the other.
                whiteCheckBox.setChecked(true);
                blackCheckBox.setChecked(false);
                break;
            case R.id.btnBlack:
                whiteCheckBox.setChecked(false);
                blackCheckBox.setChecked(true);
                break;
            case R.id.checkText:
                // Each flag is written as soon as its box is clicked, so the screen has no
                // separate save step for these.
                prefs.edit().putBoolean("config_text", ((CheckBox) findViewById(R.id.checkText)).isChecked()).apply();
                break;
            case R.id.checkRecord:
                prefs.edit().putBoolean("config_record", ((CheckBox) findViewById(R.id.checkRecord)).isChecked()).apply();
                break;
            case R.id.checkWake:
                prefs.edit().putBoolean("config_wake", ((CheckBox) findViewById(R.id.checkWake)).isChecked()).apply();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);
        // This is the same "config" file Edit reads. The three flags
        // below default to true when absent.
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        ((CheckBox) findViewById(R.id.checkText)).setChecked(prefs.getBoolean("config_text", true));
        ((CheckBox) findViewById(R.id.checkRecord)).setChecked(prefs.getBoolean("config_record", true));
        ((CheckBox) findViewById(R.id.checkWake)).setChecked(prefs.getBoolean("config_wake", true));
        // The prefs field must be assigned above before these calls, because styleColorButton
        // reads from it.
        styleColorButton(R.id.colorLater);
        styleColorButton(R.id.colorTomorrow);
        styleColorButton(R.id.colorToday);
        styleColorButton(R.id.colorActive);
        styleColorButton(R.id.colorDone);
    }

}
