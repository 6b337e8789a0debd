/*
 * Sends one blocking GET per call and returns the body as text. A body is read only for a 2xx
 * status; anything else, or any exception, leaves the result null. Callers run it off the main
 * thread, as AsyncTask.doInBackground does in AbsensiActivity.
 */
package id.ac.syvatro.myummstudent.activity;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes the app's GET requests. makeServiceCall returns the response body, or null on any failure
 * (exception or a status other than 2xx); every caller treats null as "no connection".
 */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    public HttpHandler() {
    }

    public String makeServiceCall(String reqUrl) {
        String response = null;
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Each wait is capped at 15 seconds, so a dead server yields null after about that
            // long instead of hanging.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // The request is actually sent here; a 404 or 500 returns a code and does not throw.
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies the stream in 4096-byte chunks until read returns -1; a 10000-byte body
                // takes reads of 4096, 4096 and 1808.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // Decoded as UTF-8 only after the whole body is buffered, so a multi-byte
                // character split across chunks still comes out whole.
                response = new String(out.toByteArray(), "UTF-8");
            } else {
                Log.e(TAG, "HTTP " + code + " from " + reqUrl);
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return response;
    }
}
