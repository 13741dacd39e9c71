/*
 * Before each test, makes sure one HTTP server is running, stores its address as webServicesURL
 * and clears the account manager's shared instance. Subclasses get activities from start or next,
 * click with tap (which runs the main looper), and use waitFor or dialogTitle for work that
 * finishes on other threads. Because server is static, a single server on a free port serves every
 * test in the JVM.
 */
package com.pritetor.unvjohza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebServices;

/**
 * Starts the stand-in web services once, points the app's webServicesURL setting at it, and gives
 * the tests a user's moves: tap a button by its text, open the screen an intent names, wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    /**
     * Static and never stopped in this code, so every test in the JVM reuses the same server.
     */
    static WebServices server;

    @Before
    public void pointAppAtStandIn() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port, and baseUrl reports the one chosen. The
            // data file path is relative to the working directory.
            server = WebServices.start(0, Paths.get("stubs/server/webservices.json"));
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("webServicesURL", server.baseUrl()).commit();
        // The account manager is one per process; each test has a new application.
        Field shared = CTAccountManager.class.getDeclaredField("accountManager");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    static CTAccountManager accounts() {
        return CTAccountManager.sharedInstance(RuntimeEnvironment.getApplication());
    }

    static void storeAccount(String name, String barcode, String password) {
        CTPatronAccount account = new CTPatronAccount();
        account.name = name;
        account.barcode = barcode;
        account.password = password;
        // The expiration date is fixed, so every stored account gets the same one whatever the
        // test passes.
        account.expirationDate = "2027-12-31";
        accounts().addAccount(account);
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and are laid out when it is returned.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Opens the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // getNextStartedActivity removes the oldest intent not yet taken. If nothing was started,
        // intent is null and the test fails with an exception.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(expected.getName().equals(intent.getComponent().getClassName()));
        return start(expected, intent);
    }

    static Intent nextIntent(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static void tap(Activity activity, String text) {
        View button = find(activity.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null);
        button.performClick();
        // Running the main looper after the click lets posted work, such as starting an activity
        // or showing a dialog, happen before tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text is exactly
     * equal, case included; buttons are found because Button extends TextView. When two views
     * share a label, the earlier one wins.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the deadline, so one that already holds returns at once.
        // Otherwise it is polled every 20 ms for up to about ten seconds, running the main looper
        // each round so work posted from background threads is delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for an alert dialog to show and gives its title. */
    static String dialogTitle() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so a progress dialog shown during a search would
        // count as the latest alert; the wait skips it until a real alert appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle().toString();
    }
}
