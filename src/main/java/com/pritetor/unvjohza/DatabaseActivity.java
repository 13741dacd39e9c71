/*
 * Lists library databases from a JSON array and lets the user filter them by typing. On creation
 * the array is read from a saved databases.json file or, failing that, from a bundled raw
 * resource. Each entry becomes a CTDatabase, and when the intent carries extras only entries whose
 * subjects string equals the QUERY extra are kept. Loaded entries stay in databases while
 * sortedDatabases holds the ones currently shown; the adapter wraps that list and row clicks index
 * into it. Tapping a row with a non-empty link opens the link in a custom tab.
 */
package com.pritetor.unvjohza;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseActivity  extends CTBaseActivity {

    /**
     * Every database kept in onCreate after the subject filter; the source that the text filter
     * draws from.
     */
    ArrayList<CTDatabase> databases = null;
    /**
     * Shown subset of databases. The adapter wraps this list, so it is cleared and refilled in
     * place rather than replaced.
     */
    ArrayList<CTDatabase> sortedDatabases = null;

    ListView listView;
    Button btnSearch;
    EditText txtSearchTerms;

    DatabaseResultsAdapter databaseAdapter;

    JSONArray databaseArray;

    /**
     * Subject that each entry's subjects string must equal; set only when the intent has extras.
     */
    protected String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nosearch);
        this.screenName = "Individual Databases";

        ViewStub mStub = (ViewStub) findViewById(R.id.includeLayout);
        mStub.setLayoutResource(R.layout.layout_databases);
        mStub.inflate();
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);

        databases = new ArrayList<>();
        sortedDatabases = new ArrayList<>();

        // Try to get a subject filter based off the selected intent
        if(getIntent().getExtras() != null){
            Bundle extras = getIntent().getExtras();

            query = extras.getString("QUERY");

        }

        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and consumes the action; filtering already happens on
                // every text change, so there is no search to start.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CTBaseActivity.hideKeyboard(DatabaseActivity.this);
                    return true;
                }
                return false;
            }
        });


        txtSearchTerms.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Rebuilt from scratch on every edit, so the shown list matches the full current
                // text rather than narrowing the previous result.
                sortedDatabases.clear();


                // Empty text restores every loaded database.
                if (s.length() == 0) {

                    sortedDatabases.addAll(databases);
                    databaseAdapter.notifyDataSetChanged();

                } else {

                    for (int i = 0; i < databases.size(); i++) {
                        CTDatabase database = databases.get(i);
                        // Case-insensitive substring match on description, subject or name: typing
                        // LAW keeps an entry named Business Law, because both sides are lowercased
                        // to law and business law.
                        if (database.databaseDescription.toLowerCase().contains(s.toString().toLowerCase())||database.databaseSubject.toLowerCase().contains(s.toString().toLowerCase())||database.databaseName.toLowerCase().contains(s.toString().toLowerCase())) {
                            sortedDatabases.add(database);
                            Log.e("stext",s.toString().toLowerCase());
                            Log.e("subject",database.databaseSubject.toLowerCase());
                        }
                        databaseAdapter.notifyDataSetChanged(); // update your list with selected items.
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Positions index sortedDatabases, the list the adapter shows, not databases.
                final CTDatabase item = sortedDatabases.get(position);

                // Entries with an empty link do nothing when tapped.
                if(item.databaseLink.length() > 0){
                    customTabsIntent.launchUrl(DatabaseActivity.this, Uri.parse(item.databaseLink));
                }

            }

        });
        listView.requestFocus();

        // Used to load the JSON file with all the databases and their info.
        try {
            // Load a file
            Resources res = getResources();
            // getDatabases does its own fallback and returns an empty array when nothing can be
            // read, which leaves the list empty.
            databaseArray = getDatabases();
            InputStream is2 = res.openRawResource(R.raw.databases);
            byte[] buffer = new byte[is2.available()];
            is2.read(buffer);
            is2.close();

            // Extras are read again here; their mere presence switches the loop below to subject
            // filtering.
            Bundle extras = getIntent().getExtras();

            if(databaseArray != null) {
                for (int i = 0; i < databaseArray.length(); i += 1) {

                    // Create a new object
                    JSONObject jsonObject = databaseArray.getJSONObject(i);

                    // Populate the object
                    CTDatabase database = new CTDatabase();
                    // title, description and link are required: getString throws JSONException for
                    // a missing key, which ends the loop and keeps only the entries before it.
                    database.databaseName = jsonObject.getString("title");
                    database.databaseDescription = jsonObject.getString("description");
                    database.databaseLink = jsonObject.getString("link");
                    database.databaseSubject="";
                    // subjects is optional and becomes an empty string, which the text filter and
                    // the row adapter treat as having no subject.
                    if(jsonObject.has("subjects"))  {
                        database.databaseSubject = jsonObject.getString("subjects");
                    }else{
                        database.databaseSubject="";
                    }

                    // If we are just displaying all databases, then add this object to the list.
                    if (extras == null) {
                        databases.add(database);
                    } else {
                        // If we are just displaying the query's databases, then check if this matches the query.
                        if (database.databaseSubject.equals(query)) {
                            databases.add(database);
                        }
                    }

                }
            }

        } catch (IOException e) {
            Log.e("IOException", e.toString());
        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }

        // Runs even after a caught exception, so whatever entries were loaded before it are still
        // shown.
        sortedDatabases.addAll(databases);

        // Created after the listeners are set, though the text watcher reads this field, so no
        // text change can occur before it exists.
        databaseAdapter = new DatabaseResultsAdapter(this,R.layout.cell_database,sortedDatabases);
        listView.setAdapter(databaseAdapter);
    }

    @Override
    protected void onResume(){
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Databases", "Databases");
    }

    /**
     * Retrieve the saved databases json document, falling back to the bundled raw resource.
     */
    protected JSONArray getDatabases(){
        // Reads databases.json from the app's internal files line by line and parses the result as
        // a JSON array. Any exception, including a missing file or invalid JSON, is logged and
        // leads to parsing the bundled raw resource instead. If that also fails, the empty array
        // created below is returned.
        String ret = "";
        JSONArray json_array = new JSONArray();
        try {
            InputStream inputStream  = openFileInput("databases.json");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString = "";
                // Lines are joined without their line breaks; this is harmless to the JSON parse
                // because breaks between tokens are only whitespace.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
                json_array = new JSONArray( ret );
                return json_array;
            }
        } catch (Exception e) {
            Log.e( "Error", e.toString() );
            try {
                InputStream inputStream = getResources().openRawResource( R.raw.databases );
                byte[] buffer = new byte[ inputStream.available() ];
                inputStream.read( buffer );
                inputStream.close();
                json_array = new JSONArray( new String( buffer ) );
            } catch( Exception e2 ) {
            }
        }

        return json_array;
    }


}
