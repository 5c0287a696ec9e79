/*
 * Negative button of Main's rating dialog: it ignores which button was pressed and finishes Main
 * without writing any preference, as MainTest checks.
 */
package com.dalbera.tinyreminders;

import android.content.DialogInterface;

/**
 * Leaves without storing "rate", so Back asks again next time.
 */
class RateNegativeListener implements DialogInterface.OnClickListener {

    // receive the main object from the parent activity
    final Main main;

    RateNegativeListener(Main main) {
        this.main = main;
    }

    public void onClick(DialogInterface dialog, int which) {
        main.finish();
    }
}
