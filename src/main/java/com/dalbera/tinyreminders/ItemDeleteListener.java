package com.dalbera.tinyreminders;

import android.content.DialogInterface;

class ItemDeleteListener implements DialogInterface.OnClickListener {

    // receive the main object from the parent activity
    private final Main main;

    // receive reminder id
    private final int reminderId;

    ItemDeleteListener(Main main, int id) {
        this.main = main;
        reminderId = id;
    }

    /**
     * The which argument is ignored, so any button routed here marks the stored reminder
     * done, then shows a toast and reloads the list.
     */
    public void onClick(DialogInterface dialog, int which) {

        // mark the supplied reminder as done
        main.markDone(reminderId);

        // notify user
        main.showToast(R.string.done);

        // reload reminders
        main.reloadItems();
    }
}
