/*
 * Drives the search screens the way a user would, then checks what the app started or showed.
 * menu() opens home from the launcher intent and taps Search. search() types terms on that menu
 * and taps Search again. results() waits for the list's adapter, and row(), text() and the cover
 * helpers read one row's labels and image. The counts and titles asserted depend on the data
 * served at the webServicesURL that the base class stores before each test.
 */
package com.pritetor.unvjohza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

import org.junit.Test;

public class SearchTest extends StandInTestBase {

    /**
     * Each test gets a new application from Robolectric, so preferences written through it last
     * only for that test.
     */
    final Application app = RuntimeEnvironment.getApplication();

    SearchMenuActivity menu() throws Exception {
        // The flag is written with commit, so it is stored before HomeActivity is created on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(CTAccountSetupActivity.FIRST_SETUP_SKIPPED, true).commit();
        HomeActivity home = start(HomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        tap(home, "Search");
        // next fails at once unless the intent the tap started names SearchMenuActivity, so a tap
        // that opens the wrong screen stops the test here.
        return next(home, SearchMenuActivity.class);
    }

    /**
     * The catalog activity is built from the intent the menu started, which carries the typed
     * terms; the first test shows them as the "searchterm" extra.
     */
    CTSearchCatalogActivity search(String terms) throws Exception {
        SearchMenuActivity menu = menu();
        menu.txtSearchTerms.setText(terms);
        tap(menu, "Search");
        return next(menu, CTSearchCatalogActivity.class);
    }

    static ListView results(CTSearchCatalogActivity catalog) throws Exception {
        // The adapter is set only after results arrive, so this polls for up to ten seconds,
        // running the main looper between checks. A search that never finishes fails with "timed
        // out".
        waitFor(() -> catalog.listView.getAdapter() != null);
        return catalog.listView;
    }

    /**
     * Passing null as the recycled view asks the adapter for a new row each call, so reading a
     * position twice gives two separate views.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Keeps whatever the row shows first (the placeholder) and waits until another drawable
     * replaces it. The check is by identity, so setting the default cover again still ends the
     * wait. The result is the resource id the final drawable came from; a fetched bitmap has no
     * such id, so it differs from defaultcover.
     */
    static int coverAfterFetch(View view) throws Exception {
        ImageView cover = view.findViewById(R.id.coverImage);
        Drawable placeholder = cover.getDrawable();
        waitFor(() -> cover.getDrawable() != placeholder);
        return shadowOf(cover.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the image without waiting, for a row where nothing is fetched and the first drawable
     * is final.
     */
    static int cover(View view) {
        return shadowOf(((ImageView) view.findViewById(R.id.coverImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchMenuSearchesTextOrMaterialAndOpensPages() throws Exception {
        SearchMenuActivity menu = menu();
        // An empty field must give the Invalid Search Terms dialog before any terms are typed.
        tap(menu, "Search");
        assertEquals("Invalid Search Terms", dialogTitle());

        menu.txtSearchTerms.setText("jazz");
        tap(menu, "Search");
        // nextIntent takes the intent each tap started off Robolectric's queue, so every following
        // assertion sees only the intent of the tap just before it.
        assertEquals("jazz", nextIntent(menu).getStringExtra("searchterm"));
        tap(menu, "Books");
        assertEquals("book", nextIntent(menu).getStringExtra("MATERIAL"));
        tap(menu, "Databases");
        next(menu, DatabaseActivity.class);
        tap(menu, "Exam Papers");
        // Exam Papers and Special Collections start a VIEW intent for a web page, not an activity
        // of the app; the site_name query parameter tells the two pages apart.
        Intent page = nextIntent(menu);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("Past Exam Papers", page.getData().getQueryParameter("site_name"));
        tap(menu, "Special Collections");
        assertEquals("Special Collections", nextIntent(menu).getData().getQueryParameter("site_name"));
    }

    @Test
    public void catalogSearchListsResultsWithCovers() throws Exception {
        ListView list = results(search("history"));
        // "history" gives two rows: the first has a cover that is fetched, and the second has none
        // and shows the default at once.
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("A History of South Africa", text(first, R.id.lblTitle));
        assertEquals("book", text(first, R.id.lblMaterial));
        assertEquals("Leonard Thompson", text(first, R.id.lblAuthor));
        assertEquals("Yale University Press", text(first, R.id.lblPublisher));
        assertNotEquals(R.drawable.defaultcover, coverAfterFetch(first));

        View noCover = row(list, 1);
        assertEquals("History of Jazz", text(noCover, R.id.lblTitle));
        assertEquals(R.drawable.defaultcover, cover(noCover));
    }

    @Test
    public void tappingAResultShowsThatItem() throws Exception {
        CTSearchCatalogActivity catalog = search("history");
        ListView list = results(catalog);
        // Position 1 and id 1 pick the second row, so the details screen must show that item and
        // not the first.
        list.performItemClick(row(list, 1), 1, 1);
        View details = next(catalog, CTItemDetailsActivity.class).getWindow().getDecorView();
        assertEquals("History of Jazz", text(details, R.id.lblTitle));
        assertEquals("dvd", text(details, R.id.lblMaterial));
        assertEquals("Ted Gioia", text(details, R.id.lblAuthor));
        assertEquals("Oxford University Press", text(details, R.id.lblPublisher));
    }

    @Test
    public void everyWordAndTheMaterialMustMatch() throws Exception {
        ListView list = results(search("south history"));
        // Every word must appear: only one of the two "history" rows also contains "south".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("A History of South Africa", text(row(list, 0), R.id.lblTitle));

        SearchMenuActivity menu = menu();
        // DVDs opens the catalog directly with a material but no terms. Searching there with an
        // empty field gives "No Search Terms", a different title from the menu's "Invalid Search
        // Terms".
        tap(menu, "DVDs");
        CTSearchCatalogActivity catalog = next(menu, CTSearchCatalogActivity.class);
        tap(catalog, "Search");
        assertEquals("No Search Terms", dialogTitle());
        catalog.txtSearchTerms.setText("history");
        tap(catalog, "Search");
        // The DVD material set by the menu still applies, so "history" now finds only the DVD row.
        list = results(catalog);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("History of Jazz", text(row(list, 0), R.id.lblTitle));
    }

    @Test
    public void noResultsKeepTheEarlierRowsAndFailuresGiveTheirDialogs() throws Exception {
        CTSearchCatalogActivity catalog = search("history");
        ListView list = results(catalog);
        // "zebra" matches nothing, so this search ends in the No Results dialog. The progress
        // dialog must be closed, and the rows from the first search stay and still open their
        // item.
        catalog.txtSearchTerms.setText("history zebra");
        tap(catalog, "Search");
        assertEquals("No Results", dialogTitle());
        assertFalse(catalog.pDialog.isShowing());
        list.performItemClick(row(list, 0), 0, 0);
        View details = next(catalog, CTItemDetailsActivity.class).getWindow().getDecorView();
        assertEquals("A History of South Africa", text(details, R.id.lblTitle));

        // The setting changes after the activity has started, so the expected Error dialog depends
        // on the app reading the URL when the search runs; a request to this address fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("webServicesURL", "http://127.0.0.1:1/").commit();
        catalog.txtSearchTerms.setText("history");
        tap(catalog, "Search");
        assertEquals("Error", dialogTitle());
        assertFalse(catalog.pDialog.isShowing());
    }

    @Test
    public void narrowOrUnfetchableCoversShowTheDefault() throws Exception {
        CTSearchCatalogActivity catalog = search("atlas");
        ListView list = results(catalog);
        // This row has a cover URL, yet the image it ends with is the default.
        assertEquals(R.drawable.defaultcover, coverAfterFetch(row(list, 0)));

        // The test relies on rows being built from these cached results, so row() builds a new
        // view whose fetch fails; a failed fetch must also leave the default.
        catalog.catalogServicesManager.getCachedSearchResults().get(0).coverImage = "http://127.0.0.1:1/covers/3.png";
        assertEquals(R.drawable.defaultcover, coverAfterFetch(row(list, 0)));
    }

    @Test
    public void databasesListFiltersAndOpensTheTappedLink() throws Exception {
        SearchMenuActivity menu = menu();
        tap(menu, "Databases");
        DatabaseActivity databases = next(menu, DatabaseActivity.class);
        ListView list = databases.listView;
        // With an empty filter all five bundled databases are listed.
        assertEquals(5, list.getAdapter().getCount());

        // Each pair is the typed filter and the single name expected. "SABINET" finding "Sabinet"
        // shows that case is ignored. "legislation" and "health" are not in the names they find,
        // so matching looks past the name.
        String[][] filters = {{"SABINET", "Sabinet"}, {"legislation", "LexisNexis"}, {"health", "PubMed"}};
        for (String[] filter : filters) {
            databases.txtSearchTerms.setText(filter[0]);
            // The count is checked right after setText with no looper idle, so filtering must take
            // effect as soon as the text changes.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(filter[1], text(row(list, 0), R.id.databaseName));
        }
        // After the loop the filter is still "health", so row 0 is PubMed and its link is the one
        // opened.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("https://databases.library.example/pubmed", nextIntent(databases).getData().toString());
        databases.txtSearchTerms.setText("");
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void savedDatabasesFileComesBeforeTheBundledList() throws Exception {
        // A databases.json in the app's private files, written before the activity starts, is
        // listed instead of the bundled five.
        try (OutputStream saved = app.openFileOutput("databases.json", Context.MODE_PRIVATE)) {
            saved.write("[{\"title\":\"Saved Index\",\"description\":\"d\",\"link\":\"https://saved.example/\"}]".getBytes());
        }
        DatabaseActivity databases = start(DatabaseActivity.class, new Intent(app, DatabaseActivity.class));
        assertEquals(1, databases.listView.getAdapter().getCount());
        assertEquals("Saved Index", text(row(databases.listView, 0), R.id.databaseName));
    }
}
