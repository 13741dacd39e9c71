/*
 * Runs a catalog search screen. A query, typed into the text box or passed in through the
 * searchterm extra, is sent with an optional material filter to a CTCatalogServices instance,
 * which answers through the listener callbacks below. The progress dialog opened in onSearch is
 * cancelled by whichever callback fires. On success the adapter, built over the manager's cached
 * result list, is refreshed and attached. Tapping a row serializes the matching cached result to
 * JSON and opens the item details screen with it.
 */
package com.pritetor.unvjohza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class CTSearchCatalogActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener {

    /**
     * Created in onCreate with this activity registered as its search listener; its cached result
     * list backs both the adapter and the row click lookup.
     */
    CTCatalogServices catalogServicesManager;

    CTSearchResultsAdapter searchResultsAdapter;

    ListView listView;
    Button btnSearch;
    EditText txtSearchTerms;

    /**
     * Material filter sent with each search; empty when the activity starts with no extras, and
     * null when extras exist but lack MATERIAL.
     */
    protected String materialCode;
    @Override
    public void onResume(){
        super.onResume();
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);
        mFirebaseAnalytics.setCurrentScreen(this, "Search Catalog", "Search Catalog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_nosearch);
        this.screenName = "Search Catalog";

        ViewStub mStub = (ViewStub) findViewById(R.id.includeLayout);
        mStub.setLayoutResource(R.layout.layout_search);
        mStub.inflate();
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("SEARCH CATALOG");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = (ListView) findViewById(R.id.listView);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);

        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action starts a search; returning false lets the editor's default
                // handling of the action still run.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    onSearch(v);
                }

                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Positions map straight onto the cached list because the adapter was built over
                // that same list.
                final CTSearchResult item = catalogServicesManager.getCachedSearchResults().get(position);

                Intent intent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);

                // The result travels as a Gson JSON string under ITEM, so the details screen has
                // to parse it back into a CTSearchResult.
                intent.putExtra("ITEM", new Gson().toJson(item));
                startActivity(intent);

            }

        });

        // Try to get a material filter based off the selected intent
        if(getIntent().getExtras() != null){
            Bundle extras = getIntent().getExtras();

            materialCode = extras.getString("MATERIAL");

            // Defaults to an empty string when absent, so the automatic search at the end of
            // onCreate only runs for a non-empty searchterm.
            String searchTerm = extras.getString("searchterm",  "");
            txtSearchTerms.setText(searchTerm);

        } else {
            materialCode = "";
        }

        catalogServicesManager = new CTCatalogServices(this);
        // Set before the adapter is built and before the possible automatic search below, so even
        // that first query carries the API version and library code.
        catalogServicesManager.setAPIVersion(mApiVersion, currentLibrary.code);
        catalogServicesManager.catalogServicesSearchListener = this;

        // ArrayAdapter wraps the list it is given rather than a copy, so rows reflect whatever the
        // manager's cached list holds each time the adapter is notified.
        searchResultsAdapter = new CTSearchResultsAdapter(this, R.layout.cell_item, catalogServicesManager.getCachedSearchResults());

        // A search term passed in through the intent starts the search at once; null is passed as
        // the view because onSearch never reads it.
        if(txtSearchTerms.getText().length() > 0){
            onSearch(null);
        }
    }

    /**
     * Validates the text box, logs a catalog_search analytics event with the material code and
     * query, shows a progress dialog and starts the query; the outcome arrives later through one
     * of the three listener methods.
     */
    public void onSearch(View v){
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);

        // Empty input only shows an alert and returns, so no request is sent and no progress
        // dialog is opened.
        if(txtSearchTerms.getText().toString().length() == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Search Terms").setMessage("You must enter search terms.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id){
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            return;
        }

        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("search_type", materialCode);
        bundle.putString("search_query", txtSearchTerms.getText().toString());
        mFirebaseAnalytics.logEvent("catalog_search", bundle);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Searching");
        pDialog.show();

        catalogServicesManager.executeWithSearchQuery(txtSearchTerms.getText().toString(), materialCode, "");

    }

    @Override
    public void didFailWithError(String errorMessage, int errorCode) {
        // Each callback first cancels the dialog that onSearch opened; the error message and code
        // are not shown to the user.
        this.pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error").setMessage("There was an error retrieving events. Please try again later.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didFailWithoutResults() {
        this.pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Results").setMessage("Your search query returned no results").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didReceiveResults(List<CTSearchResult> results) {
        this.pDialog.cancel();

        // The results argument is not read; rows come from the cached list the adapter wraps. The
        // adapter is attached here, on the first successful search, so the list stays empty until
        // then.
        searchResultsAdapter.notifyDataSetChanged();
        listView.setAdapter(searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();
    }
}
