/*
 * Saves the colour chosen in a ColorPickerView into Config's shared preferences when the dialog's
 * button is pressed, together with the state of Config's white-text check box.
 * Config.selectedColorId must be set before the dialog opens, because it selects which key pair is
 * written. An id that matches none of the five cases writes nothing, but the button is still
 * restyled and the result is still set.
 */
package com.dalbera.tinyreminders;

import android.app.Activity;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;

class ColorDialogClickListener implements DialogInterface.OnClickListener {

	final Config config;
	final ColorPickerView picker;

	ColorDialogClickListener(Config config, ColorPickerView picker) {
		this.config = config;
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Each color_X key pairs with a text_X key. Notif reads the active, today, tomorrow and
		// later pairs.
		switch (config.selectedColorId) {
			case R.id.colorActive:
				config.prefs.edit().putInt("color_active", picker.getSelectedColor()).putBoolean("text_active", config.whiteCheckBox.isChecked()).commit();
				break;
			case R.id.colorDone:
				config.prefs.edit().putInt("color_done", picker.getSelectedColor()).putBoolean("text_done", config.whiteCheckBox.isChecked()).commit();
				break;
			case R.id.colorLater:
				config.prefs.edit().putInt("color_later", picker.getSelectedColor()).putBoolean("text_later", config.whiteCheckBox.isChecked()).commit();
				break;
			case R.id.colorToday:
				config.prefs.edit().putInt("color_today", picker.getSelectedColor()).putBoolean("text_today", config.whiteCheckBox.isChecked()).commit();
				break;
			case R.id.colorTomorrow:
				config.prefs.edit().putInt("color_tomorrow", picker.getSelectedColor()).putBoolean("text_tomorrow", config.whiteCheckBox.isChecked()).commit();
				break;
		}

		// This runs after the switch, so the restyle happens once commit() has finished storing
		// the new values.
		config.styleColorButton(config.selectedColorId);
		// Main opens Config with request code 200, and this RESULT_OK makes Main redraw its list
		// views in onActivityResult.
		config.setResult(Activity.RESULT_OK);

	}

}
