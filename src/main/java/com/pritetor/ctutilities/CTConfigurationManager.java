package com.pritetor.ctutilities;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Loads the app's configuration (the raw resource "configuration"): the API version, the library
 * (libraries[0]) with its branches, and the websites by key.
 */
public class CTConfigurationManager {

    /**
     * The one setting for the web services' address. Every request starts with its value.
     */
    public static final String WEB_SERVICES_URL = "webServicesURL";
    public static final String DEFAULT_WEB_SERVICES_URL = "https://webservices.vendor.example/";

    public JSONObject configuration = new JSONObject();
    public String apiVersion = "";
    public CTLibrary currentLibrary = new CTLibrary();

    public CTConfigurationManager(Context context) {
        int resourceId = context.getResources().getIdentifier("configuration", "raw", context.getPackageName());
        try (InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            configuration = new JSONObject(new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next());
            apiVersion = configuration.getString("apiVersion");

            JSONObject library = configuration.getJSONArray("libraries").getJSONObject(0);
            currentLibrary.code = library.getString("code");
            currentLibrary.requiresPassword = library.optBoolean("requiresPassword");
        } catch (Exception e) {
            Log.e("CTConfigurationManager", e.toString());
        }
    }

    public String getWebsiteByKey(String key) {
        return configuration.optJSONObject("websites").optString(key);
    }

    public static String getWebServicesURL(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(WEB_SERVICES_URL, DEFAULT_WEB_SERVICES_URL);
    }
}
