/*
 * A test-side stand-in for the host's toast: on Android, for apps that target 29 or lower,
 * Toast.makeText(...).getView() holds the framework's text view, which Main and Edit centre.
 * Robolectric's own toast shadow keeps only the text, so this one gives the toast that view too.
 */
package com.dalbera.tinyreminders;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Overrides Robolectric's makeText so that every toast also carries a view; the text-only shadow
 * would leave getView() empty for the screens that centre it.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The toast is first made by ShadowToast, so ShadowToast.getTextOfLatestToast() still
        // reports its text.
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        // Resolves the resource to its text, so both overloads build the same toast.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
