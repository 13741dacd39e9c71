/*
 * Shows the library information menu inside the shared activity_main frame. onCreate inflates the
 * section layout into the ViewStub before the base setup and records one analytics screen view,
 * and onResume sets the Firebase screen on each return. Each link handler logs a
 * "user_interaction" event with its own name and opens a page in the base class's custom tab. That
 * page is either a fixed URL or one looked up by key with getWebsiteByKey. The remaining handlers
 * start further activities.
 */
package com.pritetor.unvjohza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class LibraryInformationActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle instance){
        setContentView(R.layout.activity_main);
        screenName = "Library Information";
        ViewStub stub = (ViewStub)findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_libraryinformation);
        stub.inflate();
        super.onCreate(instance);
        // The analytics screen view is sent once per creation, while the Firebase screen below is
        // set on every resume. Returning from a sub-screen is therefore recorded only by Firebase.
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Library Information", "Library Information");
    }

    /**
     * Every link handler here shares this event name, and only the "name" value in the bundle
     * tells them apart.
     */
    public void onLibraryChat(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library Chat");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        customTabsIntent.launchUrl(this, Uri.parse("https://webchat.snatchbot.me/YOUR_SNATCHBOT_BOT_ID"));
    }

    public void onLibraryYoutube(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library YouTube");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        customTabsIntent.launchUrl(this, Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID"));
    }

    public void onHours(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library Hours");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        // The URL is found by key through getWebsiteByKey. The handlers below follow the same
        // pattern with their own keys.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("libraryHours")));
    }

    public void onLendingPrivileges(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Lending Privileges");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("lendingPrivileges")));
    }

    public void onLibraryLayout(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library Layout");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("libraryLayout")));
    }

    public void onLibraryRules(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library Rules");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("libraryRules")));
    }

    public void onMySafety(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", "My Safety");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("mySafety")));
    }

    public void onLibraryServices(View v){
        // Services, locations and additional services open other screens and log no event.
        Intent servicesIntent = new Intent(this, LibraryServicesActivity.class);
        startActivity(servicesIntent);
    }

    public void onLibraryLocations(View v){
        Intent locationsIntent = new Intent(this, LibraryLocationsActivity.class);
        startActivity(locationsIntent);
    }

    public void onAdditionalServices(View v){
        Intent servicesIntent = new Intent(this, ServicesInformationActivity.class);
        // Only this handler passes a layout id, under the LAYOUTID extra.
        servicesIntent.putExtra("LAYOUTID", R.layout.layout_additionalservices);
        startActivity(servicesIntent);
    }
}
