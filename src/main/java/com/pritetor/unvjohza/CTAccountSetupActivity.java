/*
 * Lets a user register a library account by checking its credentials against the shared account
 * manager. onCreate picks the screen's content layout (from the intent's "contentId" extra, or the
 * default library setup layout), inflates it into a stub and then looks up the input fields from
 * it. onValidate rejects an empty barcode, installs a result listener on the account manager,
 * starts validation and shows a progress dialog. Each listener callback closes that dialog. On
 * success the account is stored and the user is sent to the account menu. skipFirstSetup records a
 * boolean preference.
 */
package com.pritetor.unvjohza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.Switch;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Fields are read by onValidate, so onCreate must have run first.
 */
public class CTAccountSetupActivity extends CTBaseActivity {
    //-- lets users add a library account by validating its credentials

    /** Set once the first-run setup is skipped; home then stops opening it. */
    public static final String FIRST_SETUP_SKIPPED = "FirstSetupSkipped";

    EditText txtBarcode,txtPassword, txtSurname;
    Switch swStaff;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_nosearch);

        screenName = "Account Setup";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        Bundle bundle = getIntent().getExtras();
        // Any extras bundle selects this branch, even one without "contentId"; getInt then yields
        // 0 for that key.
        if (bundle!= null)
            stub.setLayoutResource(bundle.getInt("contentId"));
        else
        {
            stub.setLayoutResource(R.layout.layout_accountsetuplibrary);
        }
        // The stub is inflated before super.onCreate and before the view lookups below, so those
        // lookups see the views of whichever layout was chosen.
        stub.inflate();

        super.onCreate(savedInstanceState);

        // Set screen name.
        gaTracker.setScreenName("ACCOUNT SETUP");

        // Send a screen view.
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());


        txtBarcode      = (EditText)findViewById(R.id.txtBarcode);
        txtPassword     = (EditText)findViewById(R.id.txtPassword);
        // A lookup yields null when the inflated layout has no view with that id. onValidate
        // relies on txtSurname being null to fall back to the staff switch.
        txtSurname       = (EditText)findViewById(R.id.txtName);
        swStaff         = (Switch)findViewById(R.id.swStaff);

    }

    @Override
    protected void onResume() {

        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Account Setup", "Account Setup");

    }


    public void onValidate(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Validate");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // An empty barcode stops here with a dialog, before any listener is installed or any
        // request is sent.
        if (txtBarcode.getText().toString().length() == 0)
        {
            //-- patron didn't specify their barcode

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CTAccountSetupActivity.this);
            dialogBuilder.setTitle("No Barcode Provided")
                    .setMessage("You must provide a barcode.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                        }
                    });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();

            return;
        }

        if ((txtPassword.getText().toString().length() == 0) && currentLibrary.requiresPassword)
        {
            //-- the user didn't type a password, but the library requires one,
            //-- so the password field is reset to empty text

            txtPassword.setText("");
        }

        // Assigning a new listener replaces whatever one the shared manager held. The results of
        // this request therefore reach this activity's dialogs.
        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void onAccountValidated(CTPatronAccount patron) {

                // Every callback cancels the progress dialog that is created at the end of
                // onValidate.
                pDialog.cancel();
                // Only a validated patron is added. The invalid and error callbacks store nothing.
                accountManager.addAccount(patron);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                dialogBuilder.setTitle("Success")
                        .setMessage("This account has been authenticated successfully and is now available for use.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                                //-- go to the account menu
                                Intent intent = new Intent(CTAccountSetupActivity.this, AccountMenuActivity.class);
                                startActivity(intent);
                                // finish removes the setup screen from the back stack, so going
                                // back from the account menu does not reopen it.
                                finish();

                            }
                        });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

            }

            @Override
            public void validationFailed() {

                pDialog.cancel();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                dialogBuilder.setTitle("Invalid Information")
                        .setMessage("The information provided is incorrect. Please try again.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                            }
                        });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

            }

            @Override
            public void onAccountInvalidated(CTPatronAccount patron) {
                // Unlike the other callbacks, this one shows no dialog, only closing the progress
                // indicator.
                pDialog.cancel();
            }

            @Override
            public void didFailWithError(String errorMessage, int statusCode) {
                pDialog.cancel();

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                dialogBuilder.setTitle("Error")
                        .setMessage("There was an error connecting to the system. Please try again later.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                            }
                        });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        };

        // "student" is kept only when there is no surname field and the staff switch is off.
        String patronType = "student";

        if( txtSurname == null){
            //no surname field: patron type comes from the staff switch
            if( swStaff.isChecked()){
                patronType = "staff";
            }
        } else{
            //surname field present: its text is sent instead
            patronType = txtSurname.getText().toString();
        }
        // Example: barcode "123", empty password, no surname field and the switch on, sends
        // ("123", "", "staff").
        accountManager.validateCredentials(txtBarcode.getText().toString(), txtPassword.getText().toString(),patronType);

        pDialog = new ProgressDialog(CTAccountSetupActivity.this);
        pDialog.setTitle("Checking...");
        pDialog.show();


    }


    public void skipFirstSetup() {
        // commit writes the preference synchronously before returning, so a read right after sees
        // true.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(FIRST_SETUP_SKIPPED, true).commit();
    }

}
