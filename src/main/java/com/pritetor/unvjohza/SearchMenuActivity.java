/*
 * Search menu screen with a free-text search box, material-type buttons and a link to the
 * databases list, each leading to another activity. onCreate inflates the menu into the
 * activity_nosearch stub before super.onCreate and only then looks up the search field. onSearch
 * and onStartSearch both start CTSearchCatalogActivity and differ in which extras they pass.
 */
package com.pritetor.unvjohza;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;

public class SearchMenuActivity extends CTSearchMenuActivity {
    EditText txtSearchTerms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nosearch);

        screenName = "SEARCH CATALOG";

        ViewStub vs = (ViewStub) findViewById(R.id.includeLayout);
        vs.setLayoutResource(R.layout.layout_searchmenu);
        vs.inflate();
        super.onCreate(savedInstanceState);
        // Looked up after inflation, since the field belongs to the stubbed layout.
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);

        // The tracker's screen name differs from screenName, which is 'SEARCH CATALOG'.
        gaTracker.setScreenName("SEARCH MENU");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(SearchMenuActivity.this, "Search Menu", "Search Menu");
    }
    public void onDatabases(View view) {
        Intent searchCatalogIntent = new Intent(SearchMenuActivity.this, DatabaseActivity.class);
        startActivity(searchCatalogIntent);
    }

    public void onSearch(View v) {
        // An empty box shows a dialog whose Close button only dismisses it; nothing is launched.
        if (txtSearchTerms.getText().length() < 1) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Invalid Search Terms");
            alert.setMessage("You have not entered any terms to search for.");
            alert.setPositiveButton("Close", null);
            alert.show();
        } else {
            Intent searchCatalogIntent = new Intent(SearchMenuActivity.this, CTSearchCatalogActivity.class);

            searchCatalogIntent.putExtra("searchterm", txtSearchTerms.getText().toString());

            // Free-text search sends an empty MATERIAL, unlike onStartSearch, which sends the
            // button's tag and no searchterm.
            searchCatalogIntent.putExtra("MATERIAL", "");
            startActivity(searchCatalogIntent);
        }
    }
    @Override
    public void onStartSearch(View view) {
        String tag = "";

        // A view with no tag throws here and tag stays empty; a tag of 'DVD' gives the action
        // 'Search Menu DVD' and MATERIAL 'DVD'.
        try {
            tag = view.getTag().toString();
        } catch (NullPointerException npe) {

            // view has no tag...
        }
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Search Menu " + tag).build());

        Intent searchCatalogIntent = new Intent(SearchMenuActivity.this, CTSearchCatalogActivity.class);
        searchCatalogIntent.putExtra("MATERIAL", tag);

        startActivity(searchCatalogIntent);
    }
}
