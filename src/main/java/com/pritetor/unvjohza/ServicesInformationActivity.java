/*
 * Generic information screen whose body layout is chosen by the caller, with handlers that open
 * the hours page, policy documents and passport services in a custom tab.
 */
package com.pritetor.unvjohza;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class ServicesInformationActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "ADDITIONAL SERVICES";

        ViewStub vs = (ViewStub) findViewById(R.id.includeLayout);
        // Needs an int LAYOUTID extra. With no extras at all, getExtras() returns null, and a
        // missing key yields 0, which is not a usable layout.
        vs.setLayoutResource(this.getIntent().getExtras().getInt("LAYOUTID"));
        vs.inflate();

        super.onCreate(savedInstanceState);
        gaTracker.setScreenName("ADDITIONAL SERVICES");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(ServicesInformationActivity.this, "Additional Services", "Additional Services");
    }

    public void onLibraryHours(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Library Hours");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this,Uri.parse(getWebsiteByKey("hours")));
    }

    public void onComputerPolicy(View v) {

        // Unlike onLibraryHours, the three policy handlers log no analytics event. The two PDF
        // addresses are fixed here, while passport services comes from getWebsiteByKey.
        customTabsIntent.launchUrl(this,Uri.parse("https://www.library.example/wp-content/uploads/computerpolicy.pdf"));
    }

    public void onWirelessPolicy(View v) {

        customTabsIntent.launchUrl(this,Uri.parse("https://www.library.example/wp-content/uploads/policy2.pdf"));
    }

    public void onPassportPolicy(View v) {

        customTabsIntent.launchUrl(this,Uri.parse(getWebsiteByKey("passportServices")));
    }
}
