/*
 * Positive button of Main's rating dialog, which writes the rate flag to Main's prefs and then
 * starts a view intent for a market URI built from the package name.
 */
package com.dalbera.tinyreminders;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Stores "rate", so Back no longer asks, and opens the app's store page.
 */
class RatePositiveListener implements DialogInterface.OnClickListener {

    // receive the main object from the parent activity
    final Main main;

    RatePositiveListener(Main main) {
        this.main = main;
    }

    public void onClick(DialogInterface dialog, int which) {
        // commit writes synchronously, so the flag is stored before the store activity starts;
        // Main is not finished here, and MainTest shows that a later Back closes it without
        // asking.
        main.prefs.edit().putBoolean("rate", true).commit();
        main.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + main.getPackageName())));
    }
}
