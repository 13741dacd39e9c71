/*
 * Shows a stored patron's digital library card: name, barcode number, expiry date and a CODE 128
 * barcode image drawn from that number. The starting card is chosen through the CHOSENACCOUNT
 * extra. A left swipe moves to the next stored account when there is more than one, wrapping back
 * to the first. currentCardIndex is shared by the startup code and switchCard as the shown card's
 * position in accountManager's stored list.
 */
package com.pritetor.unvjohza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.List;

public class DigitalLibraryCardActivity extends CTDigitalLibraryCardActivity {

    TextView lblPatronName;
    TextView lblPatronBarcode;
    TextView lblPatronExpiration;

    ImageView imgLibraryCard;
    ImageView imgBarcode;

    RelativeLayout swipeArea;

    /**
     * Position of the shown account in getAllStoredAccounts(); stays 0 unless the chosen account
     * matches a later entry.
     */
    int currentCardIndex = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        setContentView( R.layout.activity_main);
        this.screenName = "DIGITAL LIBRARY CARD";

        ViewStub mStub = (ViewStub) findViewById( R.id.includeLayout );
        mStub.setLayoutResource( R.layout.layout_digitalcard );
        mStub.inflate();
        super.onCreate( savedInstanceState );

        gaTracker.setScreenName( "DIGITAL LIBRARY CARD" );
        gaTracker.send( new HitBuilders.ScreenViewBuilder().build() );

        lblPatronBarcode = (TextView) findViewById( R.id.lblBarcode );
        lblPatronName = (TextView) findViewById( R.id.lblName );
        lblPatronExpiration = (TextView) findViewById( R.id.lblExpiration );
        imgLibraryCard = (ImageView) findViewById( R.id.imgLibraryCard );
        imgBarcode = (ImageView) findViewById( R.id.imgBarcode );
        swipeArea = (RelativeLayout) findViewById( R.id.swipeArea );



        Context context = getApplicationContext();

        swipeArea.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onSwipeRight() {
                Log.e("Swipe", "Swiped Right");
            }
            public void onSwipeLeft() {
                Log.e("Swipe", "Swiped Left");
                // With a single account there is nothing to switch to, so the swipe is ignored.
                if(accountManager.numberOfAccounts() > 1) {
                    switchCard();
                }
            }

        });

        // Requires at least one stored account. Starts on the stored account with the barcode of
        // the one in CHOSENACCOUNT, or index 0 when none is given or none matches.
        List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();
        // Gson returns null for a missing extra, and a null chosen account skips the matching
        // loop.
        CTPatronAccount chosen = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
        for (int i = 0; chosen != null && i < accounts.size(); i++) {
            // Matches by barcode; if several stored accounts share the barcode, the last one wins.
            if (accounts.get(i).barcode.equals(chosen.barcode)) currentCardIndex = i;
        }
        CTPatronAccount account = accounts.get(currentCardIndex);
        try {
            lblPatronBarcode.setText(account.barcode);
            lblPatronName.setText(account.name);
            lblPatronExpiration.setText("Expires: " + account.expirationDate);

            Bitmap bitmap = this.createBarcodeBitmap(account.barcode, densityPixelsToPixels(260),densityPixelsToPixels(60));
            imgBarcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "Digital Library Card", "Digital Library Card");
    }


    /**
     * Advances to the next stored account and redraws every card field; with 3 accounts the index
     * runs 0, 1, 2 and then wraps to 0. The count and the list are read from accountManager on
     * each call, so the current set of accounts is used rather than the one seen at startup.
     */
    public void switchCard(){

        int numberAccounts = accountManager.numberOfAccounts();
        Log.e("COUNT", String.valueOf(numberAccounts));
        Log.e("CURRENT CARD",String.valueOf(currentCardIndex));
        currentCardIndex++;

        if(currentCardIndex >= numberAccounts){
            Log.e("RESET", "SHOULD BE RESETTING BACK TO FIRST CARD");
            currentCardIndex = 0;
        }

        CTPatronAccount currentPatron = accountManager.getAllStoredAccounts().get(currentCardIndex);

        try {
            lblPatronBarcode.setText(currentPatron.barcode);
            lblPatronName.setText(currentPatron.name);
            lblPatronExpiration.setText("Expires: " + currentPatron.expirationDate);

            Bitmap bitmap = this.createBarcodeBitmap(currentPatron.barcode, densityPixelsToPixels(260), densityPixelsToPixels(60));
            imgBarcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Encodes data as CODE 128 and paints it into an ARGB bitmap that is height pixels tall. It
     * throws WriterException when the data cannot be encoded, and both callers catch and print
     * that exception.
     */
    private Bitmap createBarcodeBitmap(String data, int width, int height) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // The barcode is encoded at height 1 because only row 0 is read. The bitmap takes the
        // matrix's real width, not the requested width.
        BitMatrix bitMatrix = multiFormatWriter.encode(data, BarcodeFormat.CODE_128, width, 1);
        Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), height, Bitmap.Config.ARGB_8888);
        // Each barcode column is drawn as a full-height vertical line
        int[] pixels = new int[height];
        for (int i = 0; i < bitMatrix.getWidth(); i++) {
            Arrays.fill(pixels, bitMatrix.get(i, 0) ? Color.BLACK : Color.WHITE);
            // Writes the column buffer as a one-pixel-wide strip at x = i: offset 0, stride 1 and
            // width 1, covering rows 0 to height - 1.
            bitmap.setPixels(pixels, 0, 1, i, 0, 1, height);
        }
        return bitmap;
    }


}
