/*
 * Shows one catalog record by reusing the results list's adapter, so details look like a results
 * row. super.onCreate runs first here because the content view is the adapter's row, set at the
 * end.
 */
package com.pritetor.unvjohza;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.Collections;

/**
 * Details of the catalog record in ITEM (Gson), shown as the results list shows a record.
 */
public class CTItemDetailsActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "ITEM DETAILS";

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The record arrives as a Gson string in ITEM, written by whichever screen opens this one.
        CTSearchResult item = new Gson().fromJson(getIntent().getStringExtra("ITEM"), CTSearchResult.class);
        CTSearchResultsAdapter adapter = new CTSearchResultsAdapter(this, R.layout.cell_item, Collections.singletonList(item));
        // A one-item list and position 0 give the row for this record, with no parent view.
        setContentView(adapter.getView(0, null, null));
    }
}
