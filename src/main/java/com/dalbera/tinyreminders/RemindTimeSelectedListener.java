/*
 * Spinner listener in Edit that stores each selected remind-time position under remind_time in
 * Edit's prefs. apply writes in the background, and clearing the selection stores nothing.
 */
package com.dalbera.tinyreminders;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the chosen position as the default of the next new reminder.
 */
class RemindTimeSelectedListener implements AdapterView.OnItemSelectedListener {

    final Edit edit;

    RemindTimeSelectedListener(Edit edit) {
        this.edit = edit;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        edit.prefs.edit().putInt("remind_time", position).apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
