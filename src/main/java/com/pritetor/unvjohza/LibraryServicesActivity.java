/*
 * Screen of library service shortcuts, each opening a web page in a custom tab. onCreate inflates
 * the services layout into the activity_main stub before calling super.onCreate, then reports the
 * screen view to the older analytics tracker; onResume reports it to Firebase. Every handler logs
 * a 'user_interaction' event whose name parameter identifies the button, then opens the URL that
 * getWebsiteByKey returns for its key.
 */
package com.pritetor.unvjohza;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class LibraryServicesActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "Library Services";

        ViewStub vs = (ViewStub) findViewById(R.id.includeLayout);
        vs.setLayoutResource(R.layout.layout_libraryservices);
        vs.inflate();

        // The stub is filled before the base onCreate runs, so whatever the base does there
        // already finds the inflated service views.
        super.onCreate(savedInstanceState);

        // Uses the screenName set above, so both analytics paths report 'Library Services'.
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Firebase is told the screen on every resume, while the older tracker is told once in
        // onCreate.
        mFirebaseAnalytics.setCurrentScreen(LibraryServicesActivity.this, "Library Services", "Library Services");
    }

    /**
     * Each handler here has the public void (View) shape that a layout's android:onClick attribute
     * needs; they differ only in the logged name and the website key.
     */
    public void onSAPnet(View view) {
        Bundle params = new Bundle();
        params.putString("name", "SAPnet");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("sapnet")));
    }

    public void onVenueBookings(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Venue Bookings");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // The logged name and the website key are spelled differently, as 'Venue Bookings' versus
        // 'venueBookings'; the first is what analytics records and the second selects the URL.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("venueBookings")));
    }

    public void onLibraryTrainingWorkshops(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Library Training");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("libraryTraining")));
    }

    public void onBookToDeskService(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Book to Desk");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("bookToDesk")));
    }

    public void onBindery(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Bindery");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("bindery")));
    }

    public void onInterlibraryLoans(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Interlibrary Loans");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("interlibraryLoans")));
    }

    public void onInformationServices(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Information Services");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("informationServices")));
    }

    public void onReportMissingBook(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Report Missing Book");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("reportMissingBook")));
    }

    public void onComments(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Comments");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("comments")));
    }

    public void onRateUs(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Rate Us");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("rateUs")));
    }
}
