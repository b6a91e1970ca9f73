package com.prilania.parent.utilities;

import android.app.Activity;

import com.android.volley.VolleyError;

/**
 * Shows the message for a Volley error in an alert.
 */
public class HandleVolleyError {

    public void handleError(Activity activity, VolleyError error) {
        new DisplayAlert().displayAlert(activity, new HandleVolley().handleError(error));
    }
}
