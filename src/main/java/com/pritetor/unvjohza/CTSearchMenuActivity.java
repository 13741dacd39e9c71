/*
 * Shows the search menu. Two button handlers log a user_interaction analytics event and open a
 * fixed content repository page in a custom tab. The third starts the catalog search screen with a
 * material filter taken from the tapped button's tag.
 */
package com.pritetor.unvjohza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class CTSearchMenuActivity extends CTBaseActivity {


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        setContentView( R.layout.activity_nosearch );
        screenName = "SEARCH CATALOG";
        ViewStub mStub = (ViewStub) findViewById( R.id.includeLayout );
        mStub.setLayoutResource( R.layout.layout_searchmenu );
        mStub.inflate();
        super.onCreate( savedInstanceState );

        gaTracker.setScreenName( "SEARCH MENU" );
        gaTracker.send( new HitBuilders.ScreenViewBuilder().build() );
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Search Menu", "Search Menu");
    }
    

    /**
     * Search Exam Papers.
     */
    public void onSearchExams( View view ) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Search Exams");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // start browser intent for the content repository
        customTabsIntent.launchUrl( this, Uri.parse( "https://content.university.example/vital/access/manager/Index?site_name=Past%20Exam%20Papers" ) );
    }

    /**
     * Search special collections.
     */
    public void onSearchSpecialCollections( View view ) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Search Special Collections");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        // start browser intent for the content repository
        customTabsIntent.launchUrl( this, Uri.parse( "https://content.university.example/vital/access/manager/Index?site_name=Special%20Collections" ) );
    }

    /**
     * Starts the catalog search screen. Uses the tag from the calling button to pass
     * the material parameter.
     */
    public void onStartSearch( View view ) {
        // Stays empty when the button has no tag: getTag() then returns null, the resulting
        // NullPointerException is caught, and the catalog search runs without a material filter.
        String materialCode = "";
        try {
            materialCode = view.getTag().toString();
        } catch( NullPointerException e ) {
        }
        Intent intent = new Intent( this, CTSearchCatalogActivity.class );
        // Read by CTSearchCatalogActivity as its material filter and sent with every search it
        // runs.
        intent.putExtra( "MATERIAL", materialCode );
        startActivity( intent );
    }

}
