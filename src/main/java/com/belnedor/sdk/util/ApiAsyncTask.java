/*
 * Wraps one shared OkHttpClient for GET requests. get checks connectivity, enqueues the call on
 * OkHttp's threads and routes each outcome through answer, which posts the listener call to the
 * main looper. A code of 0 means onSuccess with the data; any other code means onError with that
 * code.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.belnedor.sdk.center.MResource;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one server request off the UI thread and answers on the main thread.
 */
public class ApiAsyncTask {

    public interface ApiRequestListener {
        void onSuccess(int action, Object data);

        void onError(int action, int code);
    }

    /**
     * One client for every request, so OkHttp's connection pool and dispatcher threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ApiAsyncTask() {
    }

    /**
     * GETs url. No active network: onSuccess(action, game_sdk_win_net_error text). A failed request:
     * onError(action, 408); an HTTP status other than 200: onError(action, status); else onSuccess(action, body).
     */
    public static void get(Context context, final int action, String url, final ApiRequestListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // Code 0 routes this to onSuccess, so onSuccess data can be the net error text rather
            // than a server body.
            answer(listener, action, 0, MResource.getStringByString(context, "game_sdk_win_net_error"));
            return;
        }
        Utils.E("ApiAsyncTask request " + action);
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.E("ApiAsyncTask " + action + " failed: " + e.getMessage());
                answer(listener, action, 408, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() != 200) {
                        answer(listener, action, response.code(), null);
                    } else {
                        // string() reads the whole body into memory; an IOException while reading
                        // is reported as 408, the same as a failed call.
                        answer(listener, action, 0, response.body().string());
                    }
                } catch (IOException e) {
                    answer(listener, action, 408, null);
                } finally {
                    // Closed in every branch, so the connection is released even after an error
                    // answer.
                    response.close();
                }
            }
        });
    }

    /** Posts onError(action, code) when code != 0, else onSuccess(action, data), on the main thread. */
    private static void answer(final ApiRequestListener listener, final int action, final int code, final String data) {
        // Posting to the main looper lets listeners touch views. The callback always arrives after
        // get has returned, even in the no-network case.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Example: status 404 gives onError(action, 404), while a 200 response gives
                // onSuccess(action, body).
                if (code != 0) {
                    listener.onError(action, code);
                } else {
                    listener.onSuccess(action, data);
                }
            }
        });
    }
}
