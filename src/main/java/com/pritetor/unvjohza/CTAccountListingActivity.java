/*
 * Lists the accounts stored on this device and opens account setup to add another. The list is
 * built from fresh storage each time the screen resumes.
 */
package com.pritetor.unvjohza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

/**
 * The accounts stored on this device, and a way to add another.
 */
public class CTAccountListingActivity extends CTBaseActivity {

    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "ACCOUNTS";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountlisting);
        stub.inflate();
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void onResume() {
        // Each row shows CTPatronAccount.toString, as "name (barcode)".
        super.onResume();
        // Refreshed on every resume, so an account added through setup shows on return.
        listView.setAdapter(new ArrayAdapter<CTPatronAccount>(this, android.R.layout.simple_list_item_1, accountManager.getAllStoredAccounts()));
    }

    public void onAddAccount(View view) {
        // Setup runs as a separate screen; when it closes, onResume rebuilds the list.
        startActivity(new Intent(this, CTAccountSetupActivity.class));
    }
}
