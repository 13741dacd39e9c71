/*
 * Lets the user pick a search term plus location, age and category filters, then starts
 * CTEventsActivity with them as intent extras and closes itself. The search runs either when
 * onAdvancedSearch is called directly or when the keyboard's Done action is pressed in the terms
 * field. The Done path first rejects empty input with a dialog. Filter entries that stand for
 * "everything" are turned into empty strings before being sent.
 */
package com.pritetor.unvjohza;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class EventsParametersActivity extends CTBaseActivity {

    EditText txtSearchTerms;

    @Override
    public void onCreate(Bundle instance){
        setContentView(R.layout.layout_events_parameters);
        super.onCreate(instance);
        txtSearchTerms = findViewById(R.id.txtSearchTerms);
        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("PRESSED", "PRESSED");
                // Only the Done action starts a search. Returning false in every case leaves the
                // action unconsumed, so the system's default handling for it still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    // Only a zero-length entry is rejected, so a term made only of spaces passes.
                    if(txtSearchTerms.getText().length() < 1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(EventsParametersActivity.this);
                        builder.setTitle("Invalid Search Terms");
                        builder.setMessage("You have not entered any terms to search for.");
                        builder.setPositiveButton("Close", null);
                        builder.show();
                        return false;
                    }
                    // The View argument is not read, so null is passed.
                    onAdvancedSearch(null);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Event Parameters", "Event Parameters");
    }

    public void onAdvancedSearch(View v){
        Spinner spnLocations = findViewById(R.id.spn_locations);
        Spinner spnAges = findViewById(R.id.spn_ages);
        Spinner spnCategories = findViewById(R.id.spn_category);

        String selectedLocation =  spnLocations.getSelectedItem().toString();
        String selectedCategory =  spnCategories.getSelectedItem().toString();
        String selectedAge =  spnAges.getSelectedItem().toString();

        // The "all" placeholders become "", so an age entry "All Ages" is sent as an empty AGES
        // extra. The category check matches any entry that contains "All " with its trailing
        // space.
        if(selectedLocation.contains("Locations")) selectedLocation = "";
        if(selectedAge.contains("All Age")) selectedAge = "";
        if(selectedCategory.contains("All ")) selectedCategory = "";

        Intent searchIntent = new Intent(this, CTEventsActivity.class);
        // The empty-term check exists only on the keyboard path. When this method is called
        // another way, an empty term is sent as it is.
        searchIntent.putExtra("searchterm", txtSearchTerms.getText().toString());
        searchIntent.putExtra("LOCATION", selectedLocation);
        searchIntent.putExtra("AGES", selectedAge);
        searchIntent.putExtra("CATEGORY", selectedCategory);

        startActivity(searchIntent);
        // Finishing this screen means Back from the results does not return here.
        this.finish();
    }

}
