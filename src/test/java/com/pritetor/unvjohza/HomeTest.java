/*
 * Covers app start and the home screen. It checks what a launch creates, the permission request,
 * the first-run setup, what is sent to the web service on each resume, the routing of home
 * buttons, and the messaging service. launch() starts HomeActivity from the package's launcher
 * intent, as the system would. Posted notifications are read through the NotificationManager
 * shadow. server records the registrations and requests the app sends.
 */
package com.pritetor.unvjohza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends StandInTestBase {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists every notification posted during a test.
     */
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    HomeActivity launch() {
        return start(HomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    /**
     * With this flag set, launching no longer opens the first-run setup screen.
     */
    void skipFirstRun() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(CTAccountSetupActivity.FIRST_SETUP_SKIPPED, true).commit();
    }

    @Test
    public void appStartCreatesTrackerConfigurationAndChannelAndOpensHome() {
        HomeActivity home = launch();
        CTApplication application = (CTApplication) home.getApplication();
        assertNotNull(application.getTracker());
        assertEquals("v1", home.mApiVersion);
        assertEquals("unvjohza", home.currentLibrary.code);
        // The notification channel is created under the package name as its id.
        assertNotNull(notifications.getNotificationChannel(app.getPackageName()));
        // Finding the "Research PCs" label shows that the home layout was inflated.
        assertNotNull(find(home.getWindow().getDecorView(), "Research PCs"));
    }

    @Test
    public void permissionsAreAskedOnlyWhenOneIsMissing() {
        HomeActivity home = launch();
        // On a fresh launch nothing is granted, so permissions are requested with request code 1.
        // After both are granted, a new launch requests none.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void everyResumeRegistersTheToken() throws Exception {
        // The token saved under "Token" is registered once setup runs, together with the library
        // code.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Token", "token-home").commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> server.registrations().containsKey("token-home"));
        assertEquals("unvjohza", server.registrations().get("token-home").get("code"));

        int before = server.requests().size();
        // Every resume sends another request, not just the first.
        home.pause().resume();
        waitFor(() -> server.requests().size() > before);
    }

    @Test
    public void accountNoticesAreShownOncePerMessage() throws Exception {
        storeAccount("Thandi Mokoena", "21001", "1234");
        storeAccount("Ravi Naidoo", "21002", "secret");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Two stored accounts lead to two notices, one titled "Hold ready for pickup" and one
        // titled "Item overdue".
        waitFor(() -> posted().size() == 2);
        assertEquals(app.getPackageName(), posted().get(0).getChannelId());
        assertEquals(Set.of("Hold ready for pickup", "Item overdue"),
                posted().stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toSet()));

        int beacons = beaconRequests();
        home.pause().resume();
        // The resume triggers two more beacon requests. The sleep and looper idle then let any
        // resulting callbacks post, so the unchanged count shows that notices already shown are
        // not posted again.
        waitFor(() -> beaconRequests() == beacons + 2);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, posted().size());
    }

    int beaconRequests() {
        return (int) server.requests().stream().filter(r -> r.contains("beacons")).count();
    }

    @Test
    public void firstRunOpensSetupUntilSkipped() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HomeActivity home = launch();
        // With permissions granted no prompt is shown, so the first launch goes straight to setup
        // with FirstSetup set to true.
        Intent setup = nextIntent(home);
        assertEquals(AccountSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("FirstSetup", false));

        AccountSetupActivity setupScreen = start(AccountSetupActivity.class, setup);
        tap(setupScreen, "Skip");
        assertTrue(setupScreen.isFinishing());
        // After Skip, a new launch starts no other screen.
        assertNull(nextIntent(launch()));
    }

    @Test
    public void homeRoutesOpenTheirScreensAndPages() throws Exception {
        skipFirstRun();
        HomeActivity home = launch();
        String[][] routes = {{"News & Events", "EventsMenuActivity"}, {"Events", "CTEventsActivity"},
                {"Search", "SearchMenuActivity"}, {"Library Information", "LibraryInformationActivity"}};
        for (String[] route : routes) {
            tap(home, route[0]);
            // Each of these buttons opens an app screen named by its class.
            assertEquals("com.pritetor.unvjohza." + route[1], nextIntent(home).getComponent().getClassName());
        }
        String[][] pages = {{"New Books", "newBooks"}, {"Library Guides", "libGuides"}, {"uLink", "uLink"}};
        for (String[] page : pages) {
            tap(home, page[0]);
            // These buttons open the website configured under the given key.
            assertEquals(home.getWebsiteByKey(page[1]), nextIntent(home).getData().toString());
        }

        tap(home, "Research PCs");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The area picked in the Research PCs list is passed on as MapID: item 2 gives 2.
        assertEquals(2, next(home, WebActivity.class).getIntent().getIntExtra("MapID", -1));

        tap(home, "My Account");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // With no account stored, My Account shows the setup chooser, and item 1 opens the staff
        // form.
        assertEquals(R.layout.layout_accountsetupldap, nextIntent(home).getIntExtra("contentId", 0));

        storeAccount("Thandi Mokoena", "21001", "1234");
        tap(home, "My Account");
        // Once an account exists, My Account goes straight to the menu.
        next(home, AccountMenuActivity.class);
    }

    @Test
    public void messagingStoresAndRegistersTokensAndShowsMessages() throws Exception {
        FirebaseInstanceIDService service = Robolectric.setupService(FirebaseInstanceIDService.class);
        service.onNewToken("token-new");
        // A new token is saved under "Token" and also registered with the web service.
        assertEquals("token-new", PreferenceManager.getDefaultSharedPreferences(app).getString("Token", null));
        waitFor(() -> server.registrations().containsKey("token-new"));

        Bundle data = new Bundle();
        data.putString("hold", "ready");
        service.onMessageReceived(new RemoteMessage(data));
        // A data-only message, without the gcm.n keys, posts no notification.
        assertTrue(posted().isEmpty());

        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Your hold is ready");
        service.onMessageReceived(new RemoteMessage(message));
        Notification shown = posted().get(0);
        assertEquals("Your hold is ready", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the home screen.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        assertFalse(posted().isEmpty());
    }
}
