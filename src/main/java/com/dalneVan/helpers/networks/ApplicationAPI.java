package com.dalneVan.helpers.networks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalneVan.KozaApplication;
import com.dalneVan.helpers.Utils;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls a URL on a worker thread, parses its JSON reply into the given class and posts the
 * outcome as a ResponseEvent on the app's EventBus from the main thread.
 */
public class ApplicationAPI {

    /**
     * Request methods by number, as Volley numbers them: 0 is GET.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    public static void callAPI(final String url, final int method, final Class<?> responseClass, final String tag) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseEvent event;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(METHODS[method]);
                    InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    event = new ResponseEvent(Utils.RESULT.SUCCESS, new Gson().fromJson(reader, responseClass), tag);
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(Utils.TAG, "callAPI: " + url + " failed", e);
                    event = new ResponseEvent(Utils.RESULT.FAIL, null, tag);
                }
                final ResponseEvent response = event;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KozaApplication.getInstance().getEventBus().post(response);
                    }
                });
            }
        }).start();
    }
}
