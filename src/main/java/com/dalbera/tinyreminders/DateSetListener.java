/*
 * Date picker callback that writes the chosen year, month and day into Edit's reminderCalendar,
 * keeping its time of day, then calls Edit's updateDisplay.
 */
package com.dalbera.tinyreminders;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final Edit edit;

    DateSetListener(Edit edit) {
        this.edit = edit;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        edit.reminderCalendar.set(year, month, dayOfMonth);
        edit.updateDisplay();
    }
}
