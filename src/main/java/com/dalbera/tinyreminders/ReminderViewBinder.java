/*
 * Binds each reminder row of a SimpleCursorAdapter to its list item view. The binder reads the
 * date, id, done flag and text from the cursor. It picks a background and text color from
 * main.prefs by whether the reminder is done, past, today, tomorrow or later, and builds a label
 * such as a day name plus the time. Shared state lives on Main: itemDate is overwritten for each
 * row, and now, tomorrow and yesterday are read as already set. A play button shows only when an
 * mp3 named after the reminder id exists in the app's files directory.
 */
package com.dalbera.tinyreminders;

import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no state of its own besides main, so one instance can serve every row.
 */
class ReminderViewBinder implements SimpleCursorAdapter.ViewBinder {

    // receive the main object from the parent activity
    final Main main;

    ReminderViewBinder(Main main) {
        this.main = main;
    }

    /**
     * main.itemDate is set to this row's date and read by every later step. columnIndex is
     * ignored, and returning true stops the adapter from doing its own binding.
     */
    @Override
    public boolean setViewValue(View v, Cursor cursor, int columnIndex) {

        // get reminder date
        main.itemDate.setTime(new Date(cursor.getLong(cursor.getColumnIndex("_date"))));

        // get reminder id
        int id = (int) cursor.getLong(cursor.getColumnIndex("_id"));

        // create a drawable state list for different item states (pressed , clicked)
        StateListDrawable sDrawable = new StateListDrawable();

        // pressed state drawable
        GradientDrawable pDrawable = new GradientDrawable();
        // Both drawables use the same corner radius so the pressed shape lines up with the normal
        // one.
        pDrawable.setCornerRadius(main.getResources().getDimension(R.dimen.corner));
        pDrawable.setColor(main.getResources().getColor(R.color.item_pressed));
        // StateListDrawable uses the first state that matches, and a pressed row is also enabled,
        // so the pressed state must be added before the enabled one or it would never show.
        sDrawable.addState(new int[]{android.R.attr.state_pressed}, pDrawable);

        // initial state drawable
        GradientDrawable nDrawable = new GradientDrawable();
        nDrawable.setCornerRadius(main.getResources().getDimension(R.dimen.corner));

        // Branch order matters: done is tested first, so a finished reminder keeps the done color
        // even when its time has passed. The passed test comes before today, so only times still
        // ahead later today get the today color. Each branch overwrites this flag from prefs with
        // a default of false.
        boolean useWhiteText = false;

        // choose item color based on date
        if (cursor.getInt(cursor.getColumnIndex("_done")) == 1) {

            // done
            nDrawable.setColor(main.prefs.getInt("color_done", main.getResources().getColor(R.color.item_done)));
            useWhiteText = main.prefs.getBoolean("text_done", false);

        } else if (main.itemDate.getTimeInMillis() <= System.currentTimeMillis()) {

            // passed
            nDrawable.setColor(main.prefs.getInt("color_active", main.getResources().getColor(R.color.item_active)));
            useWhiteText = main.prefs.getBoolean("text_active", false);

        } else if (main.itemDate.get(Calendar.DAY_OF_MONTH) == main.now.get(Calendar.DAY_OF_MONTH)
                && main.itemDate.get(Calendar.MONTH) == main.now.get(Calendar.MONTH)
                && main.itemDate.get(Calendar.YEAR) == main.now.get(Calendar.YEAR)) {

            // today
            nDrawable.setColor(main.prefs.getInt("color_today", main.getResources().getColor(R.color.item_today)));
            useWhiteText = main.prefs.getBoolean("text_today", false);

        } else if (main.itemDate.get(Calendar.DAY_OF_MONTH) == main.tomorrow.get(Calendar.DAY_OF_MONTH)
                && main.itemDate.get(Calendar.MONTH) == main.tomorrow.get(Calendar.MONTH)
                && main.itemDate.get(Calendar.YEAR) == main.tomorrow.get(Calendar.YEAR)) {

            // tomorrow
            nDrawable.setColor(main.prefs.getInt("color_tomorrow", main.getResources().getColor(R.color.item_tomorrow)));
            useWhiteText = main.prefs.getBoolean("text_tomorrow", false);

        } else {

            // later
            nDrawable.setColor(main.prefs.getInt("color_later", main.getResources().getColor(R.color.item_later)));
            useWhiteText = main.prefs.getBoolean("text_later", false);
        }

        // active state drawable
        sDrawable.addState(new int[]{android.R.attr.state_enabled}, nDrawable);

        // set layout properties
        v.setTag(id);
        // The tag carries the row id, and the same long-click listener instance is attached to
        // every row.
        v.setBackgroundDrawable(sDrawable);
        v.setOnLongClickListener(main.longClickListener);

        // Calendar fields are compared one at a time, so only the calendar day counts, not a
        // 24-hour span. Other dates index R.array.months by the 0-based MONTH field. The year is
        // added only when it differs from now's, e.g. month index 2, day 5 in another year gives
        // months[2] + " 5, " + year.
        String s = "";
        if (main.itemDate.get(Calendar.DAY_OF_MONTH) == main.now.get(Calendar.DAY_OF_MONTH)
                && main.itemDate.get(Calendar.MONTH) == main.now.get(Calendar.MONTH)
                && main.itemDate.get(Calendar.YEAR) == main.now.get(Calendar.YEAR))
            s = main.getString(R.string.today);
        else if (main.itemDate.get(Calendar.DAY_OF_MONTH) == main.tomorrow.get(Calendar.DAY_OF_MONTH)
                && main.itemDate.get(Calendar.MONTH) == main.tomorrow.get(Calendar.MONTH)
                && main.itemDate.get(Calendar.YEAR) == main.tomorrow.get(Calendar.YEAR))
            s = main.getString(R.string.tomorrow);
        else if (main.itemDate.get(Calendar.DAY_OF_MONTH) == main.yesterday.get(Calendar.DAY_OF_MONTH)
                && main.itemDate.get(Calendar.MONTH) == main.yesterday.get(Calendar.MONTH)
                && main.itemDate.get(Calendar.YEAR) == main.yesterday.get(Calendar.YEAR))
            s = main.getString(R.string.yesterday);
        else {
            // Any language other than "en" takes the second layout: optional year with 年, then
            // month, then day with 日.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("en"))
                s = main.getResources().getStringArray(R.array.months)[main.itemDate.get(Calendar.MONTH)]
                        + " " + main.itemDate.get(Calendar.DAY_OF_MONTH)
                        + (main.itemDate.get(Calendar.YEAR) != main.now.get(Calendar.YEAR) ? ", " + main.itemDate.get(Calendar.YEAR) : "");
            else
                s = (main.itemDate.get(Calendar.YEAR) != main.now.get(Calendar.YEAR) ? main.itemDate.get(Calendar.YEAR) + "年" : "")
                        + " " + main.getResources().getStringArray(R.array.months)[main.itemDate.get(Calendar.MONTH)]
                        + main.itemDate.get(Calendar.DAY_OF_MONTH) + "日 ";
        }

        // Pads to two digits on the 24-hour clock, so 9 becomes "09" while 14 stays "14"; minutes
        // are padded the same way.
        String hour = main.itemDate.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + main.itemDate.get(Calendar.HOUR_OF_DAY) : main.itemDate.get(Calendar.HOUR_OF_DAY) + "";
        String minute = main.itemDate.get(Calendar.MINUTE) < 10 ? "0" + main.itemDate.get(Calendar.MINUTE) : main.itemDate.get(Calendar.MINUTE) + "";

        ((TextView) v.findViewById(R.id.date)).setText(s + main.getString(R.string.at) + hour + ":" + minute);

        // Visibility is set in both branches because the adapter reuses views, and a row hidden
        // for empty text would otherwise stay hidden.
        if (cursor.getString(cursor.getColumnIndex("_text")).isEmpty())
            v.findViewById(R.id.text).setVisibility(View.GONE);
        else {
            v.findViewById(R.id.text).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.text)).setText(cursor.getString(cursor.getColumnIndex("_text")));
        }

        // Both text views are recolored on every bind, since a reused view keeps the color set for
        // the previous row.
        if (useWhiteText) {
            ((TextView) v.findViewById(R.id.date)).setTextColor(main.getResources().getColor(R.color.item_text_white));
            ((TextView) v.findViewById(R.id.text)).setTextColor(main.getResources().getColor(R.color.item_text_white));
        } else {
            ((TextView) v.findViewById(R.id.date)).setTextColor(main.getResources().getColor(R.color.item_text_black));
            ((TextView) v.findViewById(R.id.text)).setTextColor(main.getResources().getColor(R.color.item_text_black));
        }

        // For example, id 42 maps to "42.mp3" in getFilesDir(). Its path is stored as the play
        // button's tag, and the button is hidden when the file is absent.
        File f = new File(main.getFilesDir(), id + ".mp3");
        v.findViewById(R.id.play).setTag(f.getPath());
        v.findViewById(R.id.play).setVisibility(f.exists() ? View.VISIBLE : View.GONE);

        return true;
    }
}
