/*
 * Receiver bound to one Main instance: every broadcast it gets makes that Main reload its list,
 * whatever the intent holds, as AlarmTest checks with a directly inserted row.
 */
package com.dalbera.tinyreminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads Main's list when Notif reports that a reminder fired.
 */
class ListUpdateReceiver extends BroadcastReceiver {

    // receive the main object from the parent activity
    final Main main;

    ListUpdateReceiver(Main main) {
        this.main = main;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        main.reloadItems();
    }
}
