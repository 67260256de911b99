/*
 * Lazily creates one shared Volley RequestQueue backed by HurlStack on the first call; later calls
 * return that same queue and ignore their context.
 */
package com.aldaza.apphelper.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class GlobalVolley {
    public static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack());
        }
        return requestQueue;
    }
}
