/*
 * Loads one kind of item for one account and shows each as a title and detail row. The account
 * comes as a Gson string in CHOSENACCOUNT and the kind as a ManageAccountType in RequestType. The
 * request goes through the shared account manager, and its callback cancels the progress dialog.
 * Malformed items turn into the same error dialog as a failed request.
 */
package com.pritetor.unvjohza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the items of the account in CHOSENACCOUNT (Gson) of the kind in RequestType, as the
 * patron items web service gives them.
 */
public class CTManageAccountItemsActivity extends CTBaseActivity implements CTAccountManager.CTAccountItemsListener {

    /**
     * Constant names are what the choice screen's button tags hold; serviceType is the value sent
     * as the request's type.
     */
    public enum ManageAccountType {
        READING_HISTORY("history"), BILLS("bills"), CHECKOUTS("checkouts"), HOLDS("holds");

        final String serviceType;

        ManageAccountType(String serviceType) {
            this.serviceType = serviceType;
        }
    }

    ListView listView;
    /**
     * Rows accumulate here and back the adapter; each didReceiveItems call appends to it.
     */
    List<Map<String, String>> items = new ArrayList<Map<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "ACCOUNT ITEMS";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountitems);
        stub.inflate();
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = (ListView) findViewById(R.id.listView);

        // The account's stored password travels with it, since the items request sends barcode and
        // password.
        CTPatronAccount account = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
        ManageAccountType requestType = (ManageAccountType) getIntent().getSerializableExtra("RequestType");
        setTitle(account.name);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading");
        pDialog.show();

        // The result arrives on this activity through didReceiveItems or didFailWithError.
        accountManager.getAccountItems(account, requestType.serviceType, this);
    }

    @Override
    public void didReceiveItems(JSONArray accountItems) {
        pDialog.cancel();
        try {
            // Each item must have string title and detail keys; a missing one throws and skips the
            // adapter, leaving rows already added in items.
            for (int index = 0; index < accountItems.length(); index++) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("title", accountItems.getJSONObject(index).getString("title"));
                item.put("detail", accountItems.getJSONObject(index).getString("detail"));
                items.add(item);
            }
        } catch (JSONException e) {
            // 200 matches the code the account manager uses when a successful response cannot be
            // read.
            didFailWithError(e.toString(), 200);
            return;
        }
        listView.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void didFailWithError(String errorMessage, int errorCode) {
        pDialog.cancel();

        new AlertDialog.Builder(this).setTitle("Error")
                .setMessage("There was an error retrieving your account. Please try again later.")
                .setCancelable(true).setPositiveButton("Close", null).show();
    }
}
