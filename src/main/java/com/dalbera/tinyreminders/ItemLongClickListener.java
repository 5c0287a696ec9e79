/*
 * Long press handler for list rows that turns the row's tag into a reminder id, asks Main for the
 * done dialog and consumes the press.
 */
package com.dalbera.tinyreminders;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {

    // receive the main object from the parent activity
    final Main main;

    ItemLongClickListener(Main main) {
        this.main = main;
    }

    /**
     * The row's tag holds the reminder id.
     */
    public boolean onLongClick(View v) {
        // A row without a tag throws NullPointerException here, and a tag that is not an integer
        // throws NumberFormatException.
        main.showDoneDialog(Integer.parseInt(v.getTag().toString()));
        return true;
    }
}
