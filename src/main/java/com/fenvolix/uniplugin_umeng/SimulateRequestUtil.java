package com.fenvolix.uniplugin_umeng;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Asks the push server to send a notification to this device later. The server's address is the
 * "push.server" setting (a system property), so that runs and tests point it at this machine.
 */
public class SimulateRequestUtil {
    private static final String TAG = "SimulateRequestUtil";
    public static final String PUSH_SERVER_SETTING = "push.server";

    public interface Callback {
        /** Whether the push server took the request. */
        void onResult(boolean taken);
    }

    /**
     * @param space minutes until the notification is sent: 1440 is a day, 10080 a week
     * @param extras optional key-value pairs that travel with the notification
     * @param callback optional; hears whether the server took the request
     */
    public static void sendPush(int type, String content, int space, Map<String, String> extras, Callback callback) {
        JSONObject body = new JSONObject();
        body.put("type", type);
        body.put("content", content);
        body.put("space", space);
        if (extras != null) {
            body.put("extras", extras);
        }
        new Thread(() -> {
            boolean taken = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(PUSH_SERVER_SETTING)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
                taken = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                connection.disconnect();
            } catch (Exception e) {
                Log.w(TAG, "push not sent: " + e);
            }
            if (callback != null) {
                callback.onResult(taken);
            }
        }).start();
    }
}
