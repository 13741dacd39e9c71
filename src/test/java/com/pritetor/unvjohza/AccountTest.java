/*
 * Drives the account screens through Robolectric and checks what each tap opens and what ends up
 * stored. The screens covered are the home screen, the account menu, both setup forms, the item
 * lists, the digital card, the account listing and log-out. The helpers chain together. home()
 * starts the home screen with first setup marked as skipped, and menu() goes from there to the
 * account menu. enter() and validate() fill a setup form and read the title of the dialog that
 * follows. rows() reads the list screen a button opens. Accounts are seeded with storeAccount and
 * read back through accounts() or a fresh CTAccountManager.
 */
package com.pritetor.unvjohza;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pritetor.ctaccountsmanager.CTAccountManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends StandInTestBase {

    /**
     * Application context shared by every helper for preferences, intents and account managers.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The skipped flag must be committed before the start, or launching opens the first-run setup
     * screen and next(home, ...) would not see the screen a test tapped for.
     */
    HomeActivity home() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(CTAccountSetupActivity.FIRST_SETUP_SKIPPED, true).commit();
        return start(HomeActivity.class, new Intent(app, HomeActivity.class));
    }

    /**
     * Expects at least one stored account: with none, "My Account" shows a chooser for the setup
     * form instead of opening the menu.
     */
    AccountMenuActivity menu() throws Exception {
        HomeActivity home = home();
        tap(home, "My Account");
        return next(home, AccountMenuActivity.class);
    }

    /**
     * contentId picks the form. layout_accountsetuplibrary has a surname field, while
     * layout_accountsetupldap has a staff switch instead.
     */
    CTAccountSetupActivity setup(int layout) {
        return start(CTAccountSetupActivity.class, new Intent(app, CTAccountSetupActivity.class).putExtra("contentId", layout));
    }

    /** Types the details (surnameOrStaff: the surname, or "staff" to turn the switch on) and taps Validate. */
    void enter(CTAccountSetupActivity screen, String barcode, String password, String surnameOrStaff) {
        // Only one of the two fields exists on a given form, so this branch lets one call serve
        // both. On the staff form, the switch is turned on only for the exact text "staff".
        if (screen.txtSurname != null) {
            screen.txtSurname.setText(surnameOrStaff);
        } else {
            screen.swStaff.setChecked(surnameOrStaff.equals("staff"));
        }
        screen.txtBarcode.setText(barcode);
        screen.txtPassword.setText(password);
        // Clearing the recorded dialogs first makes dialogTitle report the dialog raised by this
        // Validate tap and not one left from an earlier attempt on the same screen.
        ShadowAlertDialog.reset();
        tap(screen, "Validate");
    }

    /**
     * Returns the outcome as the dialog title, for example "Success", "Invalid Information", "No
     * Barcode Provided" or "Error".
     */
    String validate(CTAccountSetupActivity screen, String barcode, String password, String surnameOrStaff) throws Exception {
        enter(screen, barcode, password, surnameOrStaff);
        return dialogTitle();
    }

    String tapForDialog(Activity activity, String text) throws Exception {
        ShadowAlertDialog.reset();
        tap(activity, text);
        return dialogTitle();
    }

    /**
     * Idling the main looper after the click runs the work the button posted, such as finishing
     * the screen or starting the next one, before the caller asserts on it.
     */
    void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Indexes are zero-based, so pick(1) selects the second entry: the staff form in the setup
     * chooser, or the second stored account in the account chooser.
     */
    void pick(int account) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(account);
    }

    /**
     * The adapter is set only once the items have loaded, hence the wait. Each row is then
     * rendered with getView and its two lines are joined, giving for example "Disgrace - In
     * transit".
     */
    List<String> rows(Activity from) throws Exception {
        CTManageAccountItemsActivity list = next(from, CTManageAccountItemsActivity.class);
        waitFor(() -> list.listView.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.listView.getAdapter().getCount(); i++) {
            android.view.View row = list.listView.getAdapter().getView(i, null, list.listView);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " - "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    @Test
    public void setupByEitherMethodStoresTheAccountAndOpensTheMenu() throws Exception {
        HomeActivity home = home();
        tap(home, "My Account");
        pick(1);
        CTAccountSetupActivity ldap = next(home, CTAccountSetupActivity.class);
        // The staff form is given an address as its barcode, yet the account is stored as "Ravi
        // Naidoo (21002)", so name and barcode come from the validation answer and not from the
        // typed text.
        assertEquals("Success", validate(ldap, "Ravi.Naidoo@Staff.Library.example", "secret", "staff"));
        // Confirming the success dialog finishes the setup screen and opens the account menu in
        // its place.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ldap.isFinishing());
        AccountMenuActivity menu = next(ldap, AccountMenuActivity.class);

        tap(menu, "Account Setup");
        CTAccountSetupActivity library = next(menu, CTAccountSetupActivity.class);
        assertEquals("Success", validate(library, "21001", "1234", "Mokoena"));
        press(DialogInterface.BUTTON_POSITIVE);
        next(library, AccountMenuActivity.class);
        // Stored accounts keep the order in which they were set up: the staff account validated
        // first stays at index 0.
        assertEquals("[Ravi Naidoo (21002), Thandi Mokoena (21001)]", accounts().getAllStoredAccounts().toString());
        assertEquals("2028-06-30", accounts().getAllStoredAccounts().get(0).expirationDate);
    }

    @Test
    public void menuListsTheItemsOfTheChosenAccount() throws Exception {
        storeAccount("Thandi Mokoena", "21001", "1234");
        AccountMenuActivity menu = menu();
        tap(menu, "Checkouts");
        assertEquals(asList("Digital Fortress - Due 2026-11-30 (overdue)", "Things Fall Apart - Due 2027-01-15"), rows(menu));
        tap(menu, "Holds");
        assertEquals(asList("Long Walk to Freedom - Ready for pickup", "Disgrace - In transit"), rows(menu));
        tap(menu, "Bills");
        assertEquals(asList("Lost item: Cry, the Beloved Country - R 150.00"), rows(menu));
        tap(menu, "Reading History");
        assertEquals(asList("Half of a Yellow Sun - Returned 2026-10-02"), rows(menu));

        // With a second account stored, each list button first asks which account to use. Index 1
        // is Ravi, whose checkouts differ from Thandi's.
        storeAccount("Ravi Naidoo", "21002", "secret");
        assertEquals("Pick an account", tapForDialog(menu, "Checkouts"));
        pick(1);
        assertEquals(asList("Research Methods - Due 2027-02-01"), rows(menu));

        // Once every account is removed, the same buttons show "No Account", and confirming it
        // leads to the setup form.
        accounts().removeAllAccounts();
        assertEquals("No Account", tapForDialog(menu, "Holds"));
        press(DialogInterface.BUTTON_POSITIVE);
        next(menu, CTAccountSetupActivity.class);
    }

    @Test
    public void viewMyRecordOffersTheFourListsOfTheChosenAccount() throws Exception {
        storeAccount("Thandi Mokoena", "21001", "1234");
        storeAccount("Ravi Naidoo", "21002", "secret");
        AccountMenuActivity menu = menu();
        assertEquals("Pick an account", tapForDialog(menu, "View My Record"));
        pick(1);
        CTAccountItemsChoiceActivity choice = next(menu, CTAccountItemsChoiceActivity.class);
        // Each pair maps a button label to the name its RequestType extra must carry.
        String[][] lists = {{"Checkouts", "CHECKOUTS"}, {"Holds", "HOLDS"}, {"Bills", "BILLS"}, {"Reading History", "READING_HISTORY"}};
        for (String[] list : lists) {
            tap(choice, list[0]);
            Intent intent = nextIntent(choice);
            assertEquals(list[1], intent.getSerializableExtra("RequestType").toString());
            // The chosen account travels as text. The quoted "21002" shows it is the second
            // account, the one picked with pick(1).
            assertTrue(intent.getStringExtra("CHOSENACCOUNT").contains("\"21002\""));
        }
        tap(choice, "Reading History");
        assertEquals(asList("Statistics for Engineers - Returned 2026-09-12"), rows(choice));
    }

    @Test
    public void digitalCardShowsTheAccountAndItsBarcodeAndSwipesToTheNext() throws Exception {
        storeAccount("Thandi Mokoena", "21001", "1234");
        storeAccount("Ravi Naidoo", "21002", "secret");
        AccountMenuActivity menu = menu();
        tap(menu, "Digital Library Card");
        pick(1);
        DigitalLibraryCardActivity card = next(menu, DigitalLibraryCardActivity.class);
        assertCard(card, "Ravi Naidoo", "21002");
        swipeLeft(card);
        assertCard(card, "Thandi Mokoena", "21001");
    }

    /**
     * Sends four events 10 ms apart with x at 400, 300, 200 and 100 and y fixed at 100. This is a
     * 300-pixel leftward drag delivered straight to swipeArea.
     */
    void swipeLeft(DigitalLibraryCardActivity card) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            card.swipeArea.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 400 - i * 100, 100, 0));
        }
    }

    /**
     * Besides the labels, it decodes the rendered barcode with ZXing and checks that it is Code
     * 128 and reads back as the barcode text. It copies the bitmap's ARGB pixels into a luminance
     * source and binarizes them with HybridBinarizer first.
     */
    void assertCard(DigitalLibraryCardActivity card, String name, String barcode) throws Exception {
        assertEquals(name, card.lblPatronName.getText().toString());
        assertEquals(barcode, card.lblPatronBarcode.getText().toString());
        assertEquals("Expires: 2027-12-31", card.lblPatronExpiration.getText().toString());
        Bitmap image = ((BitmapDrawable) card.imgBarcode.getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))));
        assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
        assertEquals(barcode, read.getText());
    }

    @Test
    public void addAdditionalAccountListsTheStoredAccountsAndOpensSetup() throws Exception {
        storeAccount("Thandi Mokoena", "21001", "1234");
        storeAccount("Ravi Naidoo", "21002", "secret");
        AccountMenuActivity menu = menu();
        tap(menu, "Add Additional Account");
        CTAccountListingActivity listing = next(menu, CTAccountListingActivity.class);
        ListAdapter shown = listing.listView.getAdapter();
        assertEquals(2, shown.getCount());
        // The listing follows storage order, so the second row is the second account stored.
        assertEquals("Ravi Naidoo (21002)", shown.getItem(1).toString());
        tap(listing, "Add Account");
        next(listing, CTAccountSetupActivity.class);
    }

    @Test
    public void logOutRemovesEveryAccountOnlyWhenConfirmedAndPagesOpen() throws Exception {
        storeAccount("Thandi Mokoena", "21001", "1234");
        storeAccount("Ravi Naidoo", "21002", "secret");
        AccountMenuActivity menu = menu();
        tap(menu, "Change PIN");
        assertEquals("https://catalog.university.example/patroninfo", nextIntent(menu).getData().toString());
        tap(menu, "Get Library Card");
        assertEquals("https://www.library.example/services/library-card", nextIntent(menu).getData().toString());

        assertEquals("Log Out", tapForDialog(menu, "Log Out"));
        // Cancelling leaves both accounts and the menu in place. Only the positive button empties
        // storage and finishes the menu.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, accounts().numberOfAccounts());
        assertFalse(menu.isFinishing());
        tapForDialog(menu, "Log Out");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, accounts().numberOfAccounts());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void onlyValidDetailsAreStoredAndEachOtherOutcomeHasItsDialog() throws Exception {
        CTAccountSetupActivity setup = setup(R.layout.layout_accountsetuplibrary);
        // An empty barcode gets its own dialog title, separate from a wrong password.
        assertEquals("No Barcode Provided", validate(setup, "", "1234", "Mokoena"));
        assertEquals("Invalid Information", validate(setup, "21001", "4321", "Mokoena"));
        // For this input the test only waits for the progress dialog to close and checks that it
        // is still the latest dialog. No outcome dialog follows it.
        enter(setup, "21003", "0000", "Dlamini");
        waitFor(() -> !setup.pDialog.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // Port 1 on loopback refuses the connection, so validation fails with "Error". The final
        // count shows that no attempt in this test stored an account.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("webServicesURL", "http://127.0.0.1:1/").commit();
        assertEquals("Error", validate(setup, "21001", "1234", "Mokoena"));
        assertEquals(0, accounts().numberOfAccounts());
    }

    @Test
    public void patronTypeIsTheSurnameOrTheStaffSwitch() throws Exception {
        CTAccountSetupActivity library = setup(R.layout.layout_accountsetuplibrary);
        // The surname must belong to the barcode's account. The comparison ignores case: "mokoena"
        // passes where "Naidoo" fails.
        assertEquals("Invalid Information", validate(library, "21001", "1234", "Naidoo"));
        assertEquals("Success", validate(library, "21001", "1234", "mokoena"));
        CTAccountSetupActivity ldap = setup(R.layout.layout_accountsetupldap);
        // On the staff form the switch must match the account: 21002 fails with it off, and 21001
        // fails with it on and passes with it off.
        assertEquals("Invalid Information", validate(ldap, "21002", "secret", ""));
        assertEquals("Invalid Information", validate(ldap, "21001", "1234", "staff"));
        assertEquals("Success", validate(ldap, "21001", "1234", ""));
    }

    @Test
    public void storedAccountsKeepTheirOrderAreReplacedByBarcodeAndAllRemoved() {
        storeAccount("Thandi Mokoena", "21001", "1234");
        storeAccount("Ravi Naidoo", "21002", "secret");
        storeAccount("Sipho Dlamini", "21003", "0000");
        // Reusing barcode 21001 replaces the first entry in place: it keeps position 0 but takes
        // the new name and password "4321". The fresh CTAccountManager reads the same saved list,
        // so the data outlives any one manager.
        storeAccount("Thandi M.", "21001", "4321");
        assertEquals("[Thandi M. (21001), Ravi Naidoo (21002), Sipho Dlamini (21003)]",
                new CTAccountManager(app).getAllStoredAccounts().toString());
        assertEquals("4321", accounts().getAllStoredAccounts().get(0).password);
        accounts().removeAllAccounts();
        assertEquals(0, new CTAccountManager(app).numberOfAccounts());
    }
}
