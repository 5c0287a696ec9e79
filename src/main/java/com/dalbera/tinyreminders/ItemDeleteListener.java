package com.dalbera.tinyreminders;

import android.content.DialogInterface;

class ItemDeleteListener implements DialogInterface.OnClickListener {

    // receive the main object from the parent activity
    private final Main main;

    // receive item position
    private final int itemPosition;

    ItemDeleteListener(Main main, int position) {
        this.main = main;
        itemPosition = position;
    }

    /**
     * The which argument is ignored, so any button routed here marks the item at the stored
     * position done, then shows a toast and reloads the list.
     */
    public void onClick(DialogInterface dialog, int which) {

        // mark the supplied reminder as done
        main.markDone(itemPosition);

        // notify user
        main.showToast(R.string.done);

        // reload reminders
        main.reloadItems();
    }
}
