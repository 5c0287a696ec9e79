/*
 * Dialog button handler that makes Main delete its done reminders; the which argument is ignored,
 * so any button it is attached to has the same effect.
 */
package com.dalbera.tinyreminders;

import android.content.DialogInterface;

class ClearConfirmListener implements DialogInterface.OnClickListener {

    // receive the main object from the parent activity
    final Main main;

    ClearConfirmListener(Main main) {
        this.main = main;
    }

    public void onClick(DialogInterface dialog, int which) {
        main.deleteDone();
    }
}
