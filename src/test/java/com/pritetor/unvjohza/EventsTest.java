/*
 * Tests the events feature, from the home and events menus down to the requests CTEventManager
 * makes. Screen tests open CTEventsActivity and read event titles from the map items in its list.
 * Manager tests attach a Recorder as eventsListener, then wait for one of its fields to change,
 * because answers arrive asynchronously. The last manager check points webServicesURL at a local
 * HttpServer whose reply is missing event fields.
 */
package com.pritetor.unvjohza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.NetworkDispatcher;
import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.cteventsmanager.CTEventManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import org.junit.Test;

public class EventsTest extends StandInTestBase {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps whatever the manager last reported. code starts at -1 so that waiting for any other
     * value detects an error callback. events stays null until a success callback arrives.
     */
    static class Recorder implements CTEventManager.CTEventsListener {
        List<CTEvent> events;
        int code = -1;

        public void didReceiveEvents(List<CTEvent> received) {
            events = received;
        }

        public void didFailWithError(String message, int errorCode) {
            code = errorCode;
        }
    }

    HomeActivity home() {
        // Skipping first setup keeps the first-run setup screen from opening over the home screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(CTAccountSetupActivity.FIRST_SETUP_SKIPPED, true).commit();
        return start(HomeActivity.class, new Intent());
    }

    /**
     * Sets both the API version and the library code; executeWithQuery throws if either one is
     * empty.
     */
    CTEventManager manager(Recorder recorder) {
        CTEventManager manager = new CTEventManager(app);
        manager.setAPIVersion("v1", "unvjohza");
        manager.eventsListener = recorder;
        return manager;
    }

    /**
     * Waits for the adapter because it is set only after the events load. Each item is a map whose
     * "title" entry is the shown title.
     */
    static List<String> titles(CTEventsActivity screen) throws Exception {
        waitFor(() -> screen.listView.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.listView.getCount(); i++) {
            titles.add(((Map<?, ?>) screen.listView.getItemAtPosition(i)).get("title").toString());
        }
        return titles;
    }

    @Test
    public void newsAndEventsMenuOpensEventsAndNewsPages() throws Exception {
        HomeActivity home = home();
        tap(home, "News & Events");
        EventsMenuActivity menu = next(home, EventsMenuActivity.class);
        tap(menu, "Events");
        assertEquals(CTEventsActivity.class.getName(), nextIntent(menu).getComponent().getClassName());
        tap(menu, "Latest Library News");
        assertEquals(menu.getWebsiteByKey("latestLibraryNews"), nextIntent(menu).getData().toString());
        tap(menu, "Latest University News");
        assertEquals(menu.getWebsiteByKey("latestUJNews"), nextIntent(menu).getData().toString());
    }

    @Test
    public void eventsListShowsUpcomingEventsWithoutBookmobileAndOpensThem() throws Exception {
        HomeActivity home = home();
        tap(home, "Events");
        CTEventsActivity events = next(home, CTEventsActivity.class);
        assertEquals(Arrays.asList("Archive Exhibition", "Research Data Workshop", "Poetry Reading", "Children's Story Hour"),
                titles(events));
        ListView list = events.listView;
        ListAdapter adapter = list.getAdapter();
        // The second line of a row joins start time and location, for example "2027-02-10 08:00 -
        // Special Collections Foyer".
        TextView detail = adapter.getView(0, null, list).findViewById(android.R.id.text2);
        assertEquals("2027-02-10 08:00 - Special Collections Foyer", detail.getText().toString());

        // Clicking an event opens its page in a browser through ACTION_VIEW, not in an app screen.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        Intent opened = nextIntent(events);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://events.library.example/research-data-workshop", opened.getData().toString());

        tap(events, "Search Events");
        next(events, EventsParametersActivity.class);
    }

    @Test
    public void eventSearchFiltersByTermsAndChoicesAndRefusesEmptyTerms() throws Exception {
        EventsParametersActivity form = start(EventsParametersActivity.class, new Intent());
        // Pressing Done with no terms shows a dialog and starts nothing.
        form.txtSearchTerms.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Invalid Search Terms", dialogTitle());
        assertNull(nextIntent(form));

        form.txtSearchTerms.setText("data");
        ((Spinner) form.findViewById(R.id.spn_locations)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spn_category)).setSelection(1);
        tap(form, "Search");
        CTEventsActivity results = next(form, CTEventsActivity.class);
        // No age group was chosen, so AGES arrives as an empty string rather than missing. The
        // search form finishes once the results open.
        assertEquals("", results.getIntent().getStringExtra("AGES"));
        assertEquals(Arrays.asList("Research Data Workshop"), titles(results));
        assertTrue(form.isFinishing());
    }

    @Test
    public void managerLeavesOutBookmobileAndReportsHttpAndBodyFailures() throws Exception {
        Recorder bookmobile = new Recorder();
        CTEventManager reused = manager(bookmobile);
        reused.executeWithQueryAndLibrary("search", "Bookmobile");
        waitFor(() -> bookmobile.events != null);
        // A query for the Bookmobile library returns an empty list, not an error.
        assertTrue(bookmobile.events.isEmpty());
        // Counts live Volley NetworkDispatcher threads. The count must be unchanged after a second
        // request on the same manager, so reusing a manager does not start another set of
        // dispatchers.
        LongSupplier dispatchers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        long before = dispatchers.getAsLong();

        Recorder upcoming = new Recorder();
        reused.eventsListener = upcoming;
        reused.executeWithQuery("upcoming");
        waitFor(() -> upcoming.events != null);
        List<String> requests = server.requests();
        // executeWithQuery without a library leaves out the library parameter altogether.
        assertFalse(requests.get(requests.size() - 1).contains("library="));
        assertEquals(before, dispatchers.getAsLong());

        Recorder unknown = new Recorder();
        manager(unknown).executeWithQuery("nonsense");
        waitFor(() -> unknown.code != -1);
        // An unknown query reaches didFailWithError with the HTTP status 400.
        assertEquals(400, unknown.code);

        // Port 0 takes a free port. The reply is a 200 whose only result lacks every field but the
        // title.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "{\"results\":[{\"title\":\"Half an event\"}]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("webServicesURL", "http://127.0.0.1:" + broken.getAddress().getPort() + "/").commit();
        Recorder missing = new Recorder();
        try {
            manager(missing).executeWithQuery("upcoming");
            waitFor(() -> missing.code != -1);
        } finally {
            broken.stop(0);
        }
        // A body that cannot be turned into events is reported as a failure carrying the HTTP
        // status 200, and no events are delivered.
        assertEquals(200, missing.code);
        assertNull(missing.events);
    }

    @Test
    public void unconfiguredManagerRefusesToRequest() {
        CTEventManager manager = new CTEventManager(app);
        manager.setAPIVersion("", "unvjohza");
        // An empty API version, and then an empty library code, each make the request throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> manager.executeWithQuery("upcoming"));
        manager.setAPIVersion("v1", "");
        assertThrows(IllegalArgumentException.class, () -> manager.executeWithQuery("upcoming"));
    }
}
