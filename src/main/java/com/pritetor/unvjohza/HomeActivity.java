/*
 * Drives the home screen. onCreate inflates the home layout into the shared activity_main frame,
 * records a screen view, and asks for storage and camera permission when either is missing. On
 * first run it sends a user with no account to account setup. Every resume re-registers the push
 * token and polls the beacons endpoint once per stored account, turning each message whose hash is
 * not yet in default preferences into a local notification and recording that hash.
 */
package com.pritetor.unvjohza;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends CTBaseActivity {
    /**
     * Checked with hasPermissions and requested together in onCreate.
     */
    String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.CAMERA};

    @Override
    public void onCreate(Bundle instance){
        setContentView(R.layout.activity_main);
        screenName = "WELCOME";
        // The home layout replaces this ViewStub before super.onCreate runs, so the full view tree
        // exists by the time the base setup happens.
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_home);
        stub.inflate();
        super.onCreate(instance);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Both permissions are requested in one prompt with request code 1 when either is missing.
        // If both are already granted, nothing is asked.
        if (!hasPermissions(HomeActivity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(HomeActivity.this, PERMISSIONS, 1);
        }

        // First run: with no account and no recorded skip, account setup opens with its Skip button.
        if (accountManager.numberOfAccounts() == 0 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(CTAccountSetupActivity.FIRST_SETUP_SKIPPED, false)) {
            Intent setupIntent = new Intent(this, AccountSetupActivity.class);
            setupIntent.putExtra("FirstSetup", true);
            // First run uses the surname, campus ID and PIN layout, the same layout as row 0 of
            // the method dialog in onAccount.
            setupIntent.putExtra("contentId", R.layout.layout_accountsetuplibrary);
            startActivity(setupIntent);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // This runs on every resume, so the token is posted again each time this screen comes back
        // into view.
        FirebaseServerUtilities.sendRegistrationToServer(this, "", "unvjohza");
        mFirebaseAnalytics.setCurrentScreen(this, "Home", "Home");
        // Polling here rather than in onCreate means new messages are checked each time the user
        // returns to this screen.
        onGetAccountNotices();
    }

    public void onEventsMenu(View view){
        Intent intent = new Intent(this, EventsMenuActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAccount(View view){
        // With no account, a dialog offers two sign-in methods, and the chosen row picks the
        // layout passed as contentId: 0 for the library PIN form, 1 for email and password. With
        // at least one account, the account menu opens directly.
        if (accountManager.numberOfAccounts() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose Method");
            builder.setItems(new String[]{"Surname, Campus ID and Library PIN", "Campus Email Address and Password"}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Intent createIntent = new Intent(HomeActivity.this, CTAccountSetupActivity.class);
                    switch (item) {
                        case 0:
                            createIntent.putExtra("contentId", R.layout.layout_accountsetuplibrary);
                            startActivity(createIntent);
                            break;
                        case 1:
                            createIntent.putExtra("contentId", R.layout.layout_accountsetupldap);
                            startActivity(createIntent);
                            break;
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else{
            Intent accountIntent = new Intent(this, AccountMenuActivity.class);
            startActivity(accountIntent);
        }
    }

    public void onResearchPCs(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Research PCs");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Area");
        builder.setItems(new String[]{"APK Library, APK Research Commons PCs", "DFC Library, APB Research Commons PCs", "DFC Library, DFC Research Commons PCs", "SWC Library, SWC Research Commons PCs", "FADA Library, FADA Research Commons PCs"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Intent intentWeb = new Intent( HomeActivity.this,WebActivity.class );
                // Only the zero-based index of the chosen label is passed on, as MapID. The third
                // label sends 2, so reordering the labels changes the MapID each one sends.
                intentWeb.putExtra("MapID",item);
                startActivity(intentWeb);
            };});
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onNewBooks(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "New Books");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        // The URL is looked up by key through getWebsiteByKey. The two link handlers below follow
        // the same pattern with their own key and event name.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("newBooks")));
    }

    public void onLibraryGuides(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library Guides");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("libGuides")));
    }

    public void onULink(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "uLink");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("uLink")));
    }

    public void onEvents(View view){
        Intent intent = new Intent(this, CTEventsActivity.class);
        startActivity(intent);
    }

    public void onSearchMenu(View view){
        Intent intent = new Intent(this, SearchMenuActivity.class);
        startActivity(intent);
    }

    public void onLibraryInformation(View view){
        Intent intent = new Intent(this, LibraryInformationActivity.class);
        startActivity(intent);
    }

    /**
     * Returns false at the first permission that is not granted, and true otherwise, including
     * when context or permissions is null. With camera granted and storage denied, the result is
     * false.
     */
    public static boolean hasPermissions(Context context, String ...permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void onGetAccountNotices(){
        // One request is sent per stored account, each through its own new Volley queue. With no
        // accounts, nothing is sent.
        for(int i = 0; i < accountManager.numberOfAccounts(); i++) {
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            String url = CTConfigurationManager.getWebServicesURL(getApplicationContext()) + "v1/beacons/";
            Log.d("WSUrl", url);
            // The loop index is copied to a final variable because getParams runs later on
            // Volley's thread, after the loop has moved on.
            final int accountIndex = i;
            StringRequest sr = new StringRequest(Request.Method.POST,url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Beacon Response", response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray array = jsonResponse.getJSONArray("messages");
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        boolean alreadyShown;
                        // Messages are walked in array order. A message whose hash is already
                        // stored is skipped, and the later ones are still checked.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject messageObject = array.getJSONObject(i);
                            // Each message's "hash" string is itself the preference key. An absent
                            // key reads as false, which means not yet shown.
                            alreadyShown = pref.getBoolean(messageObject.getString("hash"), false);
                            if(alreadyShown) continue;
                            // Remember the hash so this message is only shown once
                            pref.edit().putBoolean(messageObject.getString("hash"), true).commit();
                            Context context = getApplicationContext();
                            Intent homeIntent = new Intent(context, HomeActivity.class);
                            // Request code 0 with FLAG_UPDATE_CURRENT makes all these
                            // notifications share one PendingIntent to HomeActivity.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // This constructor takes no channel, so the channel is set below with
                            // setChannelId, using the package name.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                            builder.setAutoCancel(true)
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageObject.getString("message")))
                                    .setContentTitle(messageObject.getString("title"))
                                    .setContentText(messageObject.getString("message"))
                                    .setChannelId(getPackageName())
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                                    .setContentIntent(pendingIntent);
                            Notification notification = builder.build();
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            Random rand = new Random();
                            // A random ID keeps each message as its own notification rather than
                            // replacing the previous one.
                            notificationManager.notify(rand.nextInt(), notification);
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing key stops the loop here, and hashes stored
                        // before the failure stay stored. That includes the current message's hash
                        // if its title or message was missing.
                        Log.e("Beacon Error", e.toString());
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // networkResponse is null when no response arrived, for example on a
                        // timeout. The resulting NullPointerException lands in the catch below.
                        if (error.networkResponse.data != null) {
                            new String(error.networkResponse.data, "UTF-8");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }}) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    // getParams runs when Volley builds the body, so the account list is read
                    // again at that moment rather than when the loop ran.
                    CTAccountManager accountManager = CTAccountManager.sharedInstance(getApplicationContext());
                    String barcode = "";
                    String password = "";

                    // If every account was removed by then, an empty barcode and password are
                    // posted.
                    if(accountManager.numberOfAccounts() > 0) {
                        CTPatronAccount currentAccount = accountManager.getAllStoredAccounts().get(accountIndex);
                        barcode = currentAccount.barcode;
                        password = currentAccount.password;
                    }

                    params.put("code", currentLibrary.code);
                    // Uri.encode percent-encodes these values, and Volley form-encodes params
                    // again when it builds the body. A password "a b" therefore goes out as
                    // a%2520b.
                    params.put("barcode", Uri.encode(barcode));
                    params.put("password", Uri.encode(password));
                    // From this screen, major and minor are always "0".
                    params.put("major", Uri.encode("0"));
                    params.put("minor", Uri.encode("0"));

                    // Only the keys are logged, so the barcode and password values do not appear
                    // in the log.
                    Log.d("POST Params", params.keySet().toString());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };
            // Sets a 20-second timeout with Volley's default of one retry and a backoff multiplier
            // of 1. A retry sends the whole POST again, credentials included.
            sr.setRetryPolicy(new DefaultRetryPolicy(20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(sr);
        }
    }
}
