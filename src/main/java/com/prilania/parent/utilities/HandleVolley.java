/*
 * Maps each Volley error subclass to one fixed user message by instanceof checks in a set order.
 * Any other error, including a plain VolleyError or null, falls through to the generic message.
 */
package com.prilania.parent.utilities;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Turns a Volley error into a short message for the user.
 */
public class HandleVolley {

    public String handleError(VolleyError error) {
        // NoConnectionError is a NetworkError, so it must be tested first.
        if (error instanceof TimeoutError) {
            return "The server took too long to answer. Please try again.";
        } else if (error instanceof NoConnectionError) {
            return "Could not connect to the server. Please check your network connection.";
        } else if (error instanceof AuthFailureError) {
            return "Authentication failed. Please log in again.";
        } else if (error instanceof ServerError) {
            // ServerError also covers Volley's ClientError subclass, so a 404 gets this message
            // too. 401 and 403 arrive as AuthFailureError and are matched above.
            return "Server error. Please try again later.";
        } else if (error instanceof NetworkError) {
            return "Network error. Please check your network connection.";
        } else if (error instanceof ParseError) {
            return "Could not read the server's answer. Please try again.";
        }
        return "Something went wrong. Please try again.";
    }
}
