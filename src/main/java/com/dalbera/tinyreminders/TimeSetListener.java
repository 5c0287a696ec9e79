/*
 * Time picker callback that sets the hour and minute of Edit's reminderCalendar, leaving its date,
 * seconds and milliseconds untouched, then calls Edit's updateDisplay.
 */
package com.dalbera.tinyreminders;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final Edit edit;

    TimeSetListener(Edit edit) {
        this.edit = edit;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        edit.reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        edit.reminderCalendar.set(Calendar.MINUTE, minute);
        edit.updateDisplay();
    }
}
