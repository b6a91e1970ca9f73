/*
 * Builds and shows AlertDialogs on the given activity, each with a single OK button that dismisses
 * it. The second method also finishes the activity when OK is pressed.
 */
package com.prilania.parent.utilities;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a message in an alert with an OK button.
 */
public class DisplayAlert {

    public void displayAlert(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Each call creates and shows a new dialog, even if an earlier one is still showing.
        builder.create().show();
    }

    /**
     * The alert can only be closed with OK, which also finishes the activity.
     */
    public void displayAlertAndFinish(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The dialog is dismissed before finish so that it does not outlive its activity's
                // window.
                activity.finish();
            }
        });
        builder.create().show();
    }
}
