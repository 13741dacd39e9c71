/*
 * Fills the shared fields every screen uses: the analytics trackers, the shared account manager, a
 * custom tab intent and the configuration the application loaded. Subclasses read these fields
 * only after calling onCreate here. It also offers keyboard hiding, dp conversion and the Account
 * button's handler.
 */
package com.pritetor.unvjohza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.pritetor.ctutilities.CTLibrary;

import org.json.JSONObject;

/**
 * Base of every screen: the trackers, the account manager, the custom tab and the configuration.
 * onCreate touches no view, since screens call it before or after setContentView, some twice.
 */
public class CTBaseActivity extends Activity {

    public String screenName;
    public Tracker gaTracker;
    public FirebaseAnalytics mFirebaseAnalytics;
    public CTAccountManager accountManager;
    public CustomTabsIntent customTabsIntent;
    public ProgressDialog pDialog;
    public JSONObject configLibraryInformation;
    public CTLibrary currentLibrary;
    public String mApiVersion;

    private CTConfigurationManager configurationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the manifest to name CTApplication as the application class.
        CTApplication application = (CTApplication) getApplication();
        gaTracker = application.getTracker();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The application context is passed because the shared manager keeps the first context it
        // gets for the life of the process.
        accountManager = CTAccountManager.sharedInstance(getApplicationContext());
        customTabsIntent = new CustomTabsIntent.Builder().build();

        // The fields below refer to the application's configuration objects, so every screen sees
        // the same library and configuration.
        configurationManager = application.configurationManager;
        configLibraryInformation = configurationManager.configuration;
        currentLibrary = configurationManager.currentLibrary;
        mApiVersion = configurationManager.apiVersion;
    }

    public String getWebsiteByKey(String key) {
        return configurationManager.getWebsiteByKey(key);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, a new View is made so the call still has a view to take a window
        // token from.
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public int densityPixelsToPixels(int dp) {
        // Example: 16 dp on a screen with density 2.0 gives 32 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The Account button of the frame layout opens the account menu.
     */
    public void onAccount(View view) {
        startActivity(new Intent(this, AccountMenuActivity.class));
    }
}
