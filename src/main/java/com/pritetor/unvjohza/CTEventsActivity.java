/*
 * Loads events through CTEventManager, showing a progress dialog until exactly one of the two
 * callbacks cancels it. Without a "searchterm" extra it asks for upcoming events; with one it runs
 * a search using the extras as parameters. Each event becomes a two-line row, and a tap opens the
 * event's link in a custom tab.
 */
package com.pritetor.unvjohza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.cteventsmanager.CTEventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's upcoming events, or with a "searchterm" extra the events that match the terms and
 * the LOCATION, AGES and CATEGORY extras. A tap opens the event's page.
 */
public class CTEventsActivity extends CTBaseActivity implements CTEventManager.CTEventsListener {

    CTEventManager eventManager;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "EVENTS";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_events);
        stub.inflate();
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = (ListView) findViewById(R.id.listView);
        // The tap uses the row position as an index into the manager's cached events, so rows must
        // keep the order of the events they were built from. The lambda reads eventManager when
        // tapped, after it is assigned below.
        listView.setOnItemClickListener((parent, view, position, id) ->
                customTabsIntent.launchUrl(this, Uri.parse(eventManager.getCachedEvents().get(position).link)));

        eventManager = new CTEventManager(this);
        eventManager.setAPIVersion(mApiVersion, currentLibrary.code);
        // Set before either query is sent so the callbacks have a target.
        eventManager.eventsListener = this;

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Events");
        // Shown before the request; both didReceiveEvents and didFailWithError cancel it.
        pDialog.show();

        Intent intent = getIntent();
        if (intent.hasExtra("searchterm")) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("term", intent.getStringExtra("searchterm"));
            // A missing extra gives null, which is put into the parameters as it is.
            parameters.put("library", intent.getStringExtra("LOCATION"));
            parameters.put("agegroup", intent.getStringExtra("AGES"));
            parameters.put("type", intent.getStringExtra("CATEGORY"));
            eventManager.executeWithQuery("search", parameters);
        } else {
            eventManager.executeWithQuery("upcoming");
        }
    }

    public void onSearchEvents(View view) {
        startActivity(new Intent(this, EventsParametersActivity.class));
    }

    @Override
    public void didReceiveEvents(List<CTEvent> events) {
        pDialog.cancel();

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (CTEvent event : events) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", event.title);
            // Example: date "May 3", time "10:00", location "Main" gives "May 3 10:00 - Main".
            row.put("detail", event.date + " " + event.time + " - " + event.location);
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void didFailWithError(String errorMessage, int errorCode) {
        pDialog.cancel();

        // The same message is shown whatever the error message or code.
        new AlertDialog.Builder(this).setTitle("Error")
                .setMessage("There was an error retrieving events. Please try again later.")
                .setCancelable(true).setPositiveButton("Close", null).show();
    }
}
