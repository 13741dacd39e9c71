/*
 * Shows the news and events menu. One handler starts the events screen. The other two log a
 * user_interaction analytics event and open a news page in a custom tab, looking up the page
 * address by key through getWebsiteByKey.
 */
package com.pritetor.unvjohza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class EventsMenuActivity extends CTBaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_main );
        this.screenName = "News & Events";

        ViewStub mStub = (ViewStub) findViewById( R.id.includeLayout );
        mStub.setLayoutResource( R.layout.layout_eventsmenu );
        mStub.inflate();
        super.onCreate( savedInstanceState );

        // Reports to the analytics tracker the same screen name that was set above.
        gaTracker.setScreenName( this.screenName );
        gaTracker.send( new HitBuilders.ScreenViewBuilder().build() );
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "News & Events", "News & Events");
    }
    

    /**
     * Start the events activity
     */
    public void onEvents( View view ) {
        startActivity( new Intent( this, CTEventsActivity.class ) );
    }

    /**
     * Open the latest library news page
     */
    public void onLibraryNews( View view ) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Latest Library News");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The page address is looked up under the latestLibraryNews key rather than being written
        // into this handler.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("latestLibraryNews")));
    }

    /**
     * Opens the page stored under the latestUJNews key, after logging the tap as a user
     * interaction with its own name.
     */
    public void onUJNews( View view ) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("name", "Latest University News");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("latestUJNews")));
    }
    
}
