package com.pritetor.unvjohza;

import android.app.AlertDialog;
import android.view.View;

/**
 * Base of the account menu: the handlers every account menu has, and the message that offers
 * account setup when no account is stored.
 */
public abstract class CTAccountMenuActivity extends CTBaseActivity {

    public abstract void onAccountSetup(View v);

    public abstract void onDigitalLibraryCard(View v);

    public abstract void onViewRecord(View v);

    public void showAccountConfigurationMessage() {
        new AlertDialog.Builder(this)
                .setTitle("No Account")
                .setMessage("You have not set up a library account on this device yet.")
                .setCancelable(true)
                .setNegativeButton("Close", null)
                .setPositiveButton("Account Setup", (dialog, id) -> onAccountSetup(null))
                .show();
    }
}
