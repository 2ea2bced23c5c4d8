/*
 * Helpers that read the app's alert dialogs through Robolectric shadows. They poll until the
 * wanted dialog is showing, because the app shows dialogs only after background work.
 */
package com.zalleno.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.robolectric.shadows.ShadowAlertDialog;

/** Waits for the app's alert dialogs, passing over the progress dialogs shown before them. */
final class Dialogs {

    private Dialogs() {
    }

    /** The latest dialog once it shows with this title, or null when none comes in time. */
    static AlertDialog titled(String title) throws InterruptedException {
        // Only the latest dialog is looked at, so an earlier one with the title is never returned
        // once another shows; String.valueOf makes a null title the text "null" rather than
        // throwing.
        return Poll.until(() -> {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()))
                    ? dialog : null;
        });
    }

    /** The dialog's message. */
    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps one of the dialog's buttons (DialogInterface.BUTTON_POSITIVE, ...) and runs what it posts. */
    static void tap(AlertDialog dialog, int which) throws InterruptedException {
        dialog.getButton(which).performClick();
        // Polling a condition that is already true gives the work posted by the click a chance to
        // run before the caller goes on.
        Poll.until(() -> true);
    }
}
