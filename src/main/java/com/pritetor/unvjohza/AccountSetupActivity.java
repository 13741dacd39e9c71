/*
 * Setup screen for a patron account, built on the shared setup activity. The skip button appears
 * only when the screen was launched with a true "FirstSetup" extra. The barcode and password
 * fields are prefilled from the first stored account, if any. A validation listener installed on
 * the account manager dismisses the progress dialog on every outcome. On success it stores the
 * account and closes the screen once the user taps Close.
 */
package com.pritetor.unvjohza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

public class AccountSetupActivity extends CTAccountSetupActivity {

    Button btnSkip;
    /**
     * Stays false unless the launching intent carries a "FirstSetup" extra that is true.
     */
    boolean blnFirstSetup = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btnSkip = (Button) findViewById(R.id.skipButton);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            blnFirstSetup = extras.getBoolean("FirstSetup", false);
        }

        if (blnFirstSetup) {
            btnSkip.setVisibility(View.VISIBLE);

            // extras is non-null here, because blnFirstSetup can only be true after being read
            // from extras.
            blnFirstSetup = extras.getBoolean("FirstSetup", false);
        } else {
            btnSkip.setVisibility(View.GONE);
        }

        // Only the first stored account is used for prefill, even when several are stored.
        if (accountManager.numberOfAccounts() > 0) {
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);

            txtBarcode.setText(account.barcode);
            txtPassword.setText(account.password);
        }

        // This replaces whatever validation listener the account manager held, so results of later
        // validations arrive here while this screen exists.
        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void onAccountValidated(CTPatronAccount account) {
                pDialog.cancel();
                // The account is saved before the success dialog appears, so it is stored even if
                // the user leaves without tapping Close.
                accountManager.addAccount(account);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountSetupActivity.this);
                alertDialogBuilder.setTitle("Success").setMessage("This account has been authenticated successfully and is now available for use.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        AccountSetupActivity.this.finish();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            @Override
            public void validationFailed() {
                pDialog.cancel();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountSetupActivity.this);
                alertDialogBuilder.setTitle("Invalid Information").setMessage("The information provided is incorrect. Please try again.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            @Override
            public void onAccountInvalidated(CTPatronAccount account) {
                pDialog.cancel();
            }

            @Override
            public void didFailWithError(String errorString, int errorCode) {
                // The error text and code are not shown; the user sees one generic connection
                // message.
                pDialog.cancel();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountSetupActivity.this);
                alertDialogBuilder.setTitle("Error").setMessage("There was an error connecting to the system. Please try again later.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Account Setup", "Account Setup");
    }

    /**
     * Marks the first setup as skipped through the base class and then closes, without validating
     * or storing anything.
     */
    public void onSkip(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Skip Setup");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        skipFirstSetup();
        finish();
    }
}
