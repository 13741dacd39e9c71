/*
 * Registers this device's push token with the library web service. sendRegistrationToServer starts
 * a background task that reads the token saved in default preferences and gathers the Android ID,
 * OS release and device model. It hands them to post, which sends them as a form-encoded POST to
 * the service's v1/register/ endpoint. Every failure ends in a log line or is dropped, and nothing
 * is reported back to the caller.
 */
package com.pritetor.unvjohza;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.pritetor.ctutilities.CTConfigurationManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseServerUtilities {
    /**
     * Register this token returned to the application server.
     *
     * @param context The current context in which this application is running.
     */
    public static void sendRegistrationToServer(final Context context, String barcode, String code) {
        // Each call starts a new task. AsyncTask runs tasks one at a time on its default serial
        // executor.
        new registerTask(context).execute(barcode, code);
    }

    private static class registerTask extends AsyncTask<String, Void, Void> {
        private Context mContext;

        public registerTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                String barcode = params[0];
                String code = params[1];

                // "0" is sent when no token has been stored yet, for example if this runs before
                // Firebase has delivered one.
                String token = PreferenceManager.getDefaultSharedPreferences(mContext).getString("Token","0");

                final String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

                Map<String, String> params_dict = new HashMap<String, String>();
                params_dict.put("token", token);
                params_dict.put("name", androidId);
                params_dict.put("barcode", "");
                params_dict.put("code", "unvjohza");
                params_dict.put("homelibrary", "unvjohza");
                params_dict.put("version", Build.VERSION.RELEASE);
                // post joins values without encoding them, so each value must already be
                // form-safe. Only the model is encoded here, so "Model A1" becomes "Model+A1".
                params_dict.put("os", URLEncoder.encode(Build.MODEL, "utf-8"));

                String url = CTConfigurationManager.getWebServicesURL(mContext) + "v1/register/";
                post(url, params_dict);

            } catch (Exception ex) {

            }
            // Any exception above ends the task without a log, including the
            // IllegalArgumentException post throws for a malformed URL.
            return null;
        }


        protected void onPostExecute() {

        }

    }



    /**
     * Builds "key=value" pairs joined by '&' in the map's iteration order, which a HashMap does
     * not fix, so "token=abc&code=x" may go out as "code=x&token=abc". A malformed endpoint throws
     * IllegalArgumentException to the caller. Connection and status failures are caught and logged
     * inside.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("FirebaseServerUtilities", "Posting '" + body + "' to " + url);
        // getBytes uses the platform default charset, which is UTF-8 on Android and matches the
        // charset named in the Content-Type header.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The length must be the byte count rather than the string length, because a
            // multi-byte character makes the two differ.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            Log.d("Response from Server:", conn.getResponseMessage());
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // This exception is caught by the handler just below, so a non-200 status only
                // produces a log line.
                throw new IOException("Post failed with error code " + status);
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        } finally {
            if (conn != null) {
                // disconnect runs on success and on failure alike.
                conn.disconnect();
            }
        }
    }
}
