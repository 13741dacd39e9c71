/*
 * Lists library branches read from the inherited configLibraryInformation JSON, plus a fixed
 * Bookmobile row. A row tap expands or collapses that row's details, and per-row buttons give
 * directions or place a call. onCreate binds a LibraryHoursAdapter to the empty branches list
 * first, and loadBranchData then fills that list and refreshes the adapter. showDirections and
 * dialBranch read the row position from the tapped view's tag and use it as an index into
 * branches.
 */
package com.pritetor.unvjohza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryLocationsActivity extends CTBaseActivity {


    ListView lstBranches;
    LibraryHoursAdapter arrayAdapter;

    /**
     * Row positions index straight into this list, so its order must match the displayed rows.
     */
    ArrayList<ObjLibraryBranch> branches = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        screenName = "LIBRARY LOCATIONS";
        ViewStub vs = (ViewStub) findViewById(R.id.includeLayout);
        vs.setLayoutResource(R.layout.layout_librarylocations);
        vs.inflate();

        gaTracker.setScreenName("LIBRARY LOCATIONS");
        gaTracker.send(new HitBuilders.AppViewBuilder().build());

        lstBranches = (ListView)findViewById(R.id.listView);

        branches = new ArrayList<ObjLibraryBranch>();

        arrayAdapter = new LibraryHoursAdapter(this, R.layout.cell_library, branches);
        lstBranches.setAdapter(arrayAdapter);

        lstBranches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                RelativeLayout layoutBranchData = (RelativeLayout) view.findViewById(R.id.layoutBranchData);
                ImageView imgArrow = (ImageView) view.findViewById(R.id.imgArrow);

                // Toggles the detail panel on the tapped row view itself and flips the arrow to
                // match; no branch data changes.
                if (layoutBranchData.getVisibility() == View.GONE) {
                    imgArrow.setImageResource(R.drawable.arrowup);
                    layoutBranchData.setVisibility(View.VISIBLE);
                } else {
                    imgArrow.setImageResource(R.drawable.arrowdown);
                    layoutBranchData.setVisibility(View.GONE);
                }

                // keep the last row visible when it is expanded
                if (branches.size() == position + 1) {
                    // Example: 5 configured branches plus Bookmobile give a size of 6, so only a
                    // tap at position 5 scrolls to the final row.
                    lstBranches.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    lstBranches.setSelection(arrayAdapter.getCount() - 1);
                }
            }
        });

        loadBranchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(LibraryLocationsActivity.this, "Library Locations", "Library Locations");
    }

    public void showDirections(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Branch Directions");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        // The tag must be an Integer row position; a null or non-Integer tag fails this cast.
        int position=(int)view.getTag();

        ObjLibraryBranch branch = branches.get(position);

        // Bookmobile has no address, so it opens the configured website instead of maps.
        if (branch.branchName.equalsIgnoreCase("Bookmobile")) {
            customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("bookmobile")));
        } else {
            // Spaces become '+', so '10 Main St' becomes '10+Main+St'; the start address is left
            // empty.
            String strUri = "http://maps.google.com/?saddr&daddr=" + branch.branchAddress.replace(" ", "+") + "&directionsmode=driving";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(strUri));
            startActivity(intent);
        }
    }

    public void dialBranch(View view) {
        Bundle params = new Bundle();
        params.putString("name", "Dial Branch");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        int position=(int)view.getTag();

        ObjLibraryBranch branch = branches.get(position);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Hyphens are dropped: '555-555-0100' becomes 'tel:5555550100'.
        intent.setData(Uri.parse("tel:" + branch.branchPhone.replace("-","")));
        startActivity(intent);
    }

    private void loadBranchData() {
        try {
            JSONArray libraries = configLibraryInformation.getJSONArray("libraries");

            // Only the first entry of 'libraries' is read. Its 'branches' object maps each branch
            // name, which becomes branchName, to an object with hours, image, address1, address2
            // and phone.
            JSONObject universityLibraries = libraries.getJSONObject(0);

            JSONObject jsonBranches = universityLibraries.getJSONObject("branches");

            ArrayList<String> keys = new ArrayList<>();
            Iterator<String> keySet = jsonBranches.keys();

            while (keySet.hasNext()){
                String element = keySet.next();
                Log.e("key",element);
                keys.add(element);
            }

            for (int intCount = 0; intCount < keys.size(); intCount++) {

                ObjLibraryBranch branch = new ObjLibraryBranch();

                JSONObject objBranch = jsonBranches.getJSONObject(keys.get(intCount));

                branch.branchName = keys.get(intCount);
                branch.branchHours = objBranch.getString("hours");
                branch.branchImage = objBranch.getString("image");

                // address2 is read with get, so a non-string value is appended through its string
                // form.
                branch.branchAddress = objBranch.getString("address1") + "\n" + objBranch.get("address2");
                branch.branchPhone = objBranch.getString("phone");

                branches.add(branch);
            }

            ObjLibraryBranch branch = new ObjLibraryBranch();

            branch.branchName = "Bookmobile";
            branch.branchPhone = "555-555-0100";

            branches.add(branch);

            lstBranches.setAdapter(arrayAdapter);
            // The adapter was given this same list in onCreate, so it only needs notifying.
            arrayAdapter.notifyDataSetChanged();

        } catch (JSONException jsonEx) {

            // A missing key or wrong type stops loading here. Branches already added stay in the
            // list, but Bookmobile is not appended and the adapter is not notified.
            jsonEx.printStackTrace();
        }
    }
}
