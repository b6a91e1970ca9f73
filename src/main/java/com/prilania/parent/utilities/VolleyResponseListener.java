/*
 * Callback pair for a Volley request, receiving its string body or its error.
 */
package com.prilania.parent.utilities;

import com.android.volley.VolleyError;

public interface VolleyResponseListener {

    void onError(VolleyError message);

    void onResponse(String response);

}
