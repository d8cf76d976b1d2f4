package com.tordaria.hindusthanglass.UtilHelper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley queue. When the system property "hindusthanglass.server" is set (the
 * tests and the start command set it to the stub server, a device leaves it unset), every request
 * goes to that server whatever host its URL names, keeping the path:
 * https://www.shop.example/app_est/est.php becomes http://127.0.0.1:PORT/app_est/est.php.
 */
public class RequestHandler {

    private static RequestHandler mInstance;
    private RequestQueue mRequestQueue;

    private RequestHandler(Context context) {
        final String server = System.getProperty("hindusthanglass.server");
        HurlStack stack = server == null ? new HurlStack() : new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return originalUrl.replaceFirst("^https?://[^/]+", server);
            }
        });
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
    }

    public static synchronized RequestHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestHandler(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
