package com.zallevik.ebochong.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue. The queue is built on the first getInstance call
 * with that call's HTTP stack; later calls get the same queue whatever stack they pass.
 */
public class RequestQueueManager {

    private static RequestQueueManager instance;
    private RequestQueue requestQueue;

    private RequestQueueManager(Context context, HurlStack stack) {
        // The application context keeps the queue from holding on to an Activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
    }

    public static synchronized RequestQueueManager getInstance(Context context, HurlStack stack) {
        if (instance == null) {
            instance = new RequestQueueManager(context, stack);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
