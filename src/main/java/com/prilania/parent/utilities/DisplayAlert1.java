package com.prilania.parent.utilities;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Alerts with a title, used by the Montessori screens.
 */
public class DisplayAlert1 {

    public void ShowAlert(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The alert can only be closed with OK, which also finishes the activity.
     */
    public void ShowAlertAndFinish(Activity activity, String title, String message) {
        new DisplayAlert().displayAlertAndFinish(activity, title, message);
    }
}
