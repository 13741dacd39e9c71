/*
 * Account menu screen: each button handler logs an analytics event and then routes the user.
 * Handlers for account data branch on the number of stored accounts. With none they show the
 * configuration message. With one they open the target screen for that account. With more they
 * show a picker dialog of account names. The chosen account is serialized to JSON with Gson and
 * passed under the "CHOSENACCOUNT" extra. For CTManageAccountItemsActivity, a "RequestType" extra
 * also selects which list to show.
 */
package com.pritetor.unvjohza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class AccountMenuActivity extends CTAccountMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set and the stub inflated before super.onCreate, so the account
        // layout is already in the view hierarchy when the base class's onCreate runs.
        super.setContentView(R.layout.activity_main);

        ViewStub layoutStub = (ViewStub) findViewById(R.id.includeLayout);
        layoutStub.setLayoutResource(R.layout.layout_account);
        layoutStub.inflate();

        super.onCreate(savedInstanceState);

        // screenName is set after super.onCreate and sent to the Analytics tracker as a screen
        // view.
        screenName = "MY ACCOUNT";

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Account Menu", "Account Menu");
    }

    /**
     * Opens reading history. numberOfAccounts is queried again in each branch, and the else-if
     * chain ensures that exactly one branch runs.
     */
    public void onReadingHistory(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Reading History");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
        } else if (accountManager.numberOfAccounts() == 1) {
            Intent accountIntent = new Intent(AccountMenuActivity.this, CTManageAccountItemsActivity.class);

            // With exactly one stored account, index 0 is that account, so no picker is needed.
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", account.toString());

            // The account travels as a JSON string and not as an object, so the receiving activity
            // must rebuild it from "CHOSENACCOUNT".
            accountIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
            accountIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY);

            AccountMenuActivity.this.startActivity(accountIntent);
        } else if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> accountsList = accountManager.getAllStoredAccounts();
            // Names are filled in list order, so the dialog's clicked index matches the same
            // position in the account list.
            CharSequence[] accountValues = new CharSequence[accountsList.size()];
            for (int i = 0; i < accountsList.size(); i++) {
                accountValues[i] = accountsList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AccountMenuActivity.this);
            builder.setTitle("Pick an account");
            builder.setItems(accountValues, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The intent uses the application context, but startActivity is called on this
                    // activity, so the launch still comes from the activity.
                    Intent accountIntent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);

                    // The list is fetched again at click time and indexed by position, which
                    // relies on getAllStoredAccounts returning accounts in the same order as when
                    // the names were built.
                    CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);
                    Log.d("MainAccount", account.toString());

                    accountIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
                    accountIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY);

                    AccountMenuActivity.this.startActivity(accountIntent);
                }
            });
            builder.show();
        }
    }

    public void onChangePIN(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Change Pin");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // This handler opens a fixed catalog URL in a custom tab instead of looking one up with
        // getWebsiteByKey.
        String webURL = "https://catalog.university.example/patroninfo";
        customTabsIntent.launchUrl(this, Uri.parse(webURL));
    }

    public void onLogout(View mainView) {
        Bundle params = new Bundle();
        params.putString("name", "Log out");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The dialog can be dismissed, and Cancel only closes it, so stored accounts are removed
        // only through the Log Out button.
        alertDialogBuilder.setTitle("Log Out").setMessage("Are you sure you want to log out of your account on this device?").setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // Every stored account is removed before the menu closes, so returning to this
                // menu later finds zero accounts.
                accountManager.removeAllAccounts();
                AccountMenuActivity.this.finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onAccountSetup(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Account Setup");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent i = new Intent(this, CTAccountSetupActivity.class);
        startActivity(i);
    }

    public void onAddAdditionalAccount(View v) {
        // Unlike the other handlers, this one reports through the Analytics tracker as an event
        // and not through Firebase.
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Account Menu - Add Account")
                .build());

        Intent accountIntent = new Intent(AccountMenuActivity.this, CTAccountListingActivity.class);
        AccountMenuActivity.this.startActivity(accountIntent);
    }

    public void onGetLibraryCard(View v) {
        // The URL comes from the site table under "getLibraryCard", and no analytics event is
        // logged for this button.
        String webURL = getWebsiteByKey("getLibraryCard");
        customTabsIntent.launchUrl(this, Uri.parse(webURL));
    }

    /**
     * Follows the same routing as onReadingHistory, but with RequestType BILLS.
     */
    public void onBills(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Show Bills");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
        } else if (accountManager.numberOfAccounts() == 1) {
            Intent accountIntent = new Intent(AccountMenuActivity.this, CTManageAccountItemsActivity.class);

            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", account.toString());

            accountIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
            accountIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BILLS);

            AccountMenuActivity.this.startActivity(accountIntent);
        } else if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> accountsList = accountManager.getAllStoredAccounts();
            CharSequence[] accountValues = new CharSequence[accountsList.size()];
            for (int i = 0; i < accountsList.size(); i++) {
                accountValues[i] = accountsList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AccountMenuActivity.this);
            builder.setTitle("Pick an account");
            builder.setItems(accountValues, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent accountIntent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);

                    CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);
                    Log.d("MainAccount", account.toString());

                    accountIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
                    accountIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BILLS);

                    AccountMenuActivity.this.startActivity(accountIntent);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onDigitalLibraryCard(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Digital Library Card");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // These are separate ifs and not an else-if chain. With zero accounts, the message is
        // shown and neither later branch matches, so nothing else happens.
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
        }

        if (accountManager.numberOfAccounts() == 1) {
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);

            // The digital card screen receives only the account and no RequestType extra.
            Intent i = new Intent(this, DigitalLibraryCardActivity.class);
            i.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
            startActivity(i);
        } else if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> accountsList = accountManager.getAllStoredAccounts();
            CharSequence[] accountValues = new CharSequence[accountsList.size()];
            for (int i = 0; i < accountsList.size(); i++) {
                accountValues[i] = accountsList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AccountMenuActivity.this);
            builder.setTitle("Pick an account");
            builder.setItems(accountValues, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);

                    // Launched from the application context's intent but through this activity's
                    // startActivity, like the other pickers.
                    Intent i = new Intent(getApplicationContext(), DigitalLibraryCardActivity.class);
                    i.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
                    startActivity(i);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onViewRecord(View v) {
        Bundle params = new Bundle();
        params.putString("name", "View My Record");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
        }

        if (accountManager.numberOfAccounts() == 1) {
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);

            Intent i = new Intent(this, CTAccountItemsChoiceActivity.class);
            i.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
            startActivity(i);
        } else if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> accountsList = accountManager.getAllStoredAccounts();
            CharSequence[] accountValues = new CharSequence[accountsList.size()];
            for (int i = 0; i < accountsList.size(); i++) {
                accountValues[i] = accountsList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AccountMenuActivity.this);
            builder.setTitle("Pick an account");
            builder.setItems(accountValues, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);

                    Intent i = new Intent(getApplicationContext(), CTAccountItemsChoiceActivity.class);
                    i.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
                    startActivity(i);
                }
            });
            builder.show();
        }
    }

    /**
     * Follows the same routing as onReadingHistory, but with RequestType CHECKOUTS.
     */
    public void onCheckouts(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Show Checkouts");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
        } else if (accountManager.numberOfAccounts() == 1) {
            Intent accountIntent = new Intent(AccountMenuActivity.this, CTManageAccountItemsActivity.class);

            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", account.toString());

            accountIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
            accountIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);

            AccountMenuActivity.this.startActivity(accountIntent);
        } else if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> accountsList = accountManager.getAllStoredAccounts();
            CharSequence[] accountValues = new CharSequence[accountsList.size()];
            for (int i = 0; i < accountsList.size(); i++) {
                accountValues[i] = accountsList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AccountMenuActivity.this);
            builder.setTitle("Pick an account");
            builder.setItems(accountValues, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent accountIntent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);

                    CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);
                    Log.d("MainAccount", account.toString());

                    accountIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
                    accountIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);

                    AccountMenuActivity.this.startActivity(accountIntent);
                }
            });
            builder.show();
        }
    }

    /**
     * Follows the same routing as onReadingHistory, but with RequestType HOLDS.
     */
    public void onHolds(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Show Holds");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
        } else if (accountManager.numberOfAccounts() == 1) {
            Intent accountIntent = new Intent(AccountMenuActivity.this, CTManageAccountItemsActivity.class);

            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", account.toString());

            accountIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
            accountIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);

            AccountMenuActivity.this.startActivity(accountIntent);
        } else if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> accountsList = accountManager.getAllStoredAccounts();
            CharSequence[] accountValues = new CharSequence[accountsList.size()];
            for (int i = 0; i < accountsList.size(); i++) {
                accountValues[i] = accountsList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AccountMenuActivity.this);
            builder.setTitle("Pick an account");
            builder.setItems(accountValues, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent accountIntent = new Intent(getApplicationContext(), CTManageAccountItemsActivity.class);

                    CTPatronAccount account = accountManager.getAllStoredAccounts().get(which);
                    Log.d("MainAccount", account.toString());

                    accountIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
                    accountIntent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);

                    AccountMenuActivity.this.startActivity(accountIntent);
                }
            });
            builder.show();
        }
    }
}
