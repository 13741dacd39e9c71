/*
 * Checks the library information area. This covers the menu's web links, the services pages, the
 * expandable branch list built from configuration, the additional services and the Research PCs
 * floor maps. Each test reaches its screen from the home screen through information() or open().
 * Link buttons are checked by the ACTION_VIEW intent that opened() returns. Expected URLs come
 * from getWebsiteByKey, and branch names, hours, addresses and phones come from the same
 * configLibraryInformation the screens read, so the tests follow the configuration instead of
 * fixed values.
 */
package com.pritetor.unvjohza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class LibraryInformationTest extends StandInTestBase {

    final Application app = RuntimeEnvironment.getApplication();

    HomeActivity home() {
        // First setup is marked as skipped so the home screen stays in front.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(CTAccountSetupActivity.FIRST_SETUP_SKIPPED, true).commit();
        return start(HomeActivity.class, new Intent(app, HomeActivity.class));
    }

    LibraryInformationActivity information() throws Exception {
        HomeActivity home = home();
        tap(home, "Library Information");
        return next(home, LibraryInformationActivity.class);
    }

    <T extends Activity> T open(String button, Class<T> screen) throws Exception {
        // Taps the button on the information menu and returns the screen it started.
        LibraryInformationActivity information = information();
        tap(information, button);
        return next(information, screen);
    }

    /**
     * Fails unless the tap opened a view intent, then returns the address it carried.
     */
    static Uri opened(Activity screen, String button) {
        tap(screen, button);
        Intent intent = nextIntent(screen);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    static void assertOpensPage(CTBaseActivity screen, String button, String key) {
        String url = screen.getWebsiteByKey(key);
        // The key is the failure message, so an entry that is not https names itself.
        assertTrue(key, url.startsWith("https://"));
        assertEquals(url, opened(screen, button).toString());
    }

    /**
     * Reads the ListView's child views, which are the rows that have been laid out. Tests that
     * compare these rows with the configuration rely on every row being among them.
     */
    static List<View> rows(LibraryLocationsActivity locations) {
        ListView list = locations.findViewById(R.id.listView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Branches of the first library in the configuration, keyed by branch name.
     */
    static JSONObject branches(CTBaseActivity screen) throws Exception {
        return screen.configLibraryInformation.getJSONArray("libraries").getJSONObject(0).getJSONObject("branches");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button inside a row and returns the intent it started.
     */
    static Intent press(LibraryLocationsActivity locations, View row, int button) {
        row.findViewById(button).performClick();
        return nextIntent(locations);
    }

    @Test
    public void informationMenuOpensItsPagesAndScreens() throws Exception {
        LibraryInformationActivity information = information();
        // The chat and YouTube links are checked by host only.
        assertEquals("webchat.snatchbot.me", opened(information, "Library Chat").getHost());
        assertEquals("www.youtube.com", opened(information, "YouTube").getHost());
        String[][] pages = {{"Library Hours", "libraryHours"}, {"Lending Privileges", "lendingPrivileges"},
                {"Library Layout", "libraryLayout"}, {"Library Rules", "libraryRules"}, {"My Safety", "mySafety"}};
        for (String[] page : pages) {
            assertOpensPage(information, page[0], page[1]);
        }
        tap(information, "Library Services");
        next(information, LibraryServicesActivity.class);
        tap(information, "Locations");
        next(information, LibraryLocationsActivity.class);
        tap(information, "Additional Services");
        // Additional Services is opened with its layout passed as LAYOUTID.
        assertEquals(R.layout.layout_additionalservices, nextIntent(information).getIntExtra("LAYOUTID", 0));
    }

    @Test
    public void libraryServicesOpenTheirTenPages() throws Exception {
        LibraryServicesActivity services = open("Library Services", LibraryServicesActivity.class);
        String[][] pages = {{"SAPnet", "sapnet"}, {"Venue Bookings", "venueBookings"},
                {"Library Training Workshops", "libraryTraining"}, {"Book to Desk", "bookToDesk"},
                {"Bindery", "bindery"}, {"Interlibrary Loans", "interlibraryLoans"},
                {"Information Services", "informationServices"}, {"Report Missing Book", "reportMissingBook"},
                {"Comments", "comments"}, {"Rate Us", "rateUs"}};
        for (String[] page : pages) {
            assertOpensPage(services, page[0], page[1]);
        }
    }

    @Test
    public void locationRowExpandsAndOpensDirectionsAndDials() throws Exception {
        LibraryLocationsActivity locations = open("Locations", LibraryLocationsActivity.class);
        ListView list = locations.findViewById(R.id.listView);
        View row = rows(locations).get(0);
        View branchData = row.findViewById(R.id.layoutBranchData);
        ImageView arrow = row.findViewById(R.id.imgArrow);
        // The first click expands the row and swaps the arrow to arrowup. A second click collapses
        // it back to arrowdown.
        list.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, branchData.getVisibility());
        assertEquals(R.drawable.arrowup, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        list.performItemClick(row, 0, 0);
        assertEquals(View.GONE, branchData.getVisibility());
        assertEquals(R.drawable.arrowdown, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // The branch is looked up by the name the row shows, so directions and phone are checked
        // against that same entry.
        JSONObject branch = branches(locations).getJSONObject(text(row, R.id.txtLibraryName));
        Intent map = press(locations, row, R.id.directionsButton);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("maps.google.com", map.getData().getHost());
        // The destination is the two address lines joined by a newline.
        assertEquals(branch.getString("address1") + "\n" + branch.getString("address2"),
                map.getData().getQueryParameter("daddr"));
        // Dashes are removed from the number, so "555-555-0100" would dial "tel:5555550100".
        assertEquals("tel:" + branch.getString("phone").replace("-", ""),
                press(locations, row, R.id.callButton).getData().toString());
    }

    @Test
    public void additionalServicesOpenHoursPolicyAndPassportPages() throws Exception {
        ServicesInformationActivity services = open("Additional Services", ServicesInformationActivity.class);
        assertOpensPage(services, "Library Hours", "hours");
        assertTrue(opened(services, "Computer Policy").getPath().endsWith(".pdf"));
        assertTrue(opened(services, "Wireless Policy").getPath().endsWith(".pdf"));
        assertOpensPage(services, "Passport Services", "passportServices");
    }

    @Test
    public void researchPcAreasOpenTheirFloorMaps() throws Exception {
        HomeActivity home = home();
        // List index maps to floor: items 0 to 4 load floors 1, 3, 2, 4 and 5, so item 1 loads
        // floor 3.
        int[] floors = {1, 3, 2, 4, 5};
        for (int mapId = 0; mapId < floors.length; mapId++) {
            tap(home, "Research PCs");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mapId);
            WebActivity map = next(home, WebActivity.class);
            assertEquals("https://library.stackmap.example/computers/floor/" + floors[mapId] + "/",
                    shadowOf(map.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void branchListFollowsTheConfigurationThenBookmobile() throws Exception {
        int[] created = {0};
        // A dynamic proxy stands for the lifecycle callbacks interface. It counts
        // onActivityCreated calls for the locations screen and returns null for every method,
        // since each one returns void. The count of 1 shows the screen was created once.
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    created[0] += method.getName().equals("onActivityCreated") && args[0] instanceof LibraryLocationsActivity ? 1 : 0;
                    return null;
                }));
        LibraryLocationsActivity locations = open("Locations", LibraryLocationsActivity.class);
        assertEquals(1, created[0]);
        JSONObject branches = branches(locations);
        List<View> rows = rows(locations);
        // One row per configured branch, in the order the JSON keys are iterated, followed by a
        // Bookmobile row at the end.
        assertEquals(branches.length() + 1, rows.size());
        int i = 0;
        for (String name : (Iterable<String>) branches::keys) {
            View row = rows.get(i++);
            assertEquals(name, text(row, R.id.txtLibraryName));
            assertEquals(branches.getJSONObject(name).getString("hours"), text(row, R.id.txtLibraryHours));
            assertEquals(View.VISIBLE, row.findViewById(R.id.layoutAddress).getVisibility());
            assertEquals("Directions", text(row, R.id.directionsButton));
        }
        assertEquals("Bookmobile", text(rows.get(i), R.id.txtLibraryName));
    }

    @Test
    public void bookmobileRowShowsItsScheduleInsteadOfAnAddress() throws Exception {
        LibraryLocationsActivity locations = open("Locations", LibraryLocationsActivity.class);
        List<View> rows = rows(locations);
        View bookmobile = rows.get(rows.size() - 1);
        ((ListView) locations.findViewById(R.id.listView)).performItemClick(bookmobile, rows.size() - 1, 0);
        // Expanding the bookmobile row hides its address completely, blanks its hours while
        // keeping their space, and relabels the directions button.
        assertEquals(View.VISIBLE, bookmobile.findViewById(R.id.layoutBranchData).getVisibility());
        assertEquals(View.GONE, bookmobile.findViewById(R.id.layoutAddress).getVisibility());
        assertEquals(View.INVISIBLE, bookmobile.findViewById(R.id.layoutHours).getVisibility());
        assertEquals("See Schedule", text(bookmobile, R.id.directionsButton));
        // For the bookmobile, this button opens the schedule page instead of a map.
        assertEquals(locations.getWebsiteByKey("bookmobile"),
                press(locations, bookmobile, R.id.directionsButton).getData().toString());
        assertEquals("tel:5555550100", press(locations, bookmobile, R.id.callButton).getData().toString());

        // The bookmobile row is passed as convertView for branch 0. The address, the hours and the
        // "Directions" label must come back, so getView resets what the bookmobile row changed.
        View reused = locations.arrayAdapter.getView(0, bookmobile, (ListView) locations.findViewById(R.id.listView));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.layoutAddress).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.layoutHours).getVisibility());
        assertEquals("Directions", text(reused, R.id.directionsButton));
    }
}
