/*
 * Sends form-encoded POST requests through Volley and hands the body string, or the VolleyError,
 * to a caller's listener, which Volley calls on the main thread. Creating an instance sets up the
 * shared queue, so one must be constructed before getApiResponse adds to it.
 */
package com.prilania.parent.utilities;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Posts form fields to an address and hands the raw response body, or the error, to a
 * VolleyResponseListener. All requests share one queue for the application.
 */
public class ApiRequest {

    /**
     * Guarded by the class lock in the constructor; sAppContext records which application the
     * queue belongs to.
     */
    private static RequestQueue sRequestQueue;
    private static Context sAppContext;

    public ApiRequest(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (ApiRequest.class) {
            // A new application (a new process, or a new test) gets a new queue.
            if (sRequestQueue == null || sAppContext != appContext) {
                if (sRequestQueue != null) {
                    // Stopping the old queue ends its worker threads before a new queue replaces
                    // it.
                    sRequestQueue.stop();
                }
                sAppContext = appContext;
                sRequestQueue = Volley.newRequestQueue(appContext);
            }
        }
    }

    public void getApiResponse(Context context, final Map<String, String> params, String url,
                               final VolleyResponseListener listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the body. It is the caller's own map, so edits
                // made to it before the request is sent still show in the body.
                return params;
            }
        };

        // Allows 50000 ms for the first try and one retry. With multiplier 1 the retry's timeout
        // doubles to 100000 ms, so a silent server can hold the call about 150 s before onError.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        50000,
                        1,
                        1f));
        // With caching off, a repeated call always goes to the network instead of being answered
        // from Volley's cache.
        stringRequest.setShouldCache(false);

        sRequestQueue.add(stringRequest);
    }
}
