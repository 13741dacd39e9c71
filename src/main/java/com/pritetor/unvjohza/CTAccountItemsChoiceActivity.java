/*
 * Shows the four record choices for one account and opens the items screen for the choice tapped.
 * The account arrives as a Gson string in CHOSENACCOUNT and is passed on unchanged.
 */
package com.pritetor.unvjohza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

/**
 * View My Record: checkouts, holds, bills or reading history of the account in CHOSENACCOUNT.
 */
public class CTAccountItemsChoiceActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "VIEW MY RECORD";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountitemschoice);
        stub.inflate();
        // The base onCreate sets gaTracker, so it must run before the tracker is used below.
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The button's tag names the ManageAccountType to list.
     */
    public void onChoice(View view) {
        Intent accountIntent = new Intent(this, CTManageAccountItemsActivity.class);
        accountIntent.putExtra("CHOSENACCOUNT", getIntent().getStringExtra("CHOSENACCOUNT"));
        // valueOf needs the tag to match a constant name exactly, such as "HOLDS"; any other tag
        // throws. The enum is Serializable, so the items screen reads it with
        // getSerializableExtra.
        accountIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.valueOf(view.getTag().toString()));
        startActivity(accountIntent);
    }
}
