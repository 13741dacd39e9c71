/*
 * Shows the computers page for one floor in a JavaScript-enabled WebView, with the floor picked by
 * the caller's MapID extra. A ProgressDialog is shown as soon as the activity is created, shown
 * again at each page start, and dismissed at each page finish and in onDestroy. Load errors appear
 * as a short toast with the error description.
 */
package com.pritetor.unvjohza;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewStub;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class WebActivity extends CTBaseActivity {

    WebView webView;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nosearch);

        ViewStub vs = (ViewStub) findViewById(R.id.includeLayout);
        vs.setLayoutResource(R.layout.layout_webview);
        vs.inflate();

        screenName = "Research PCs";

        super.onCreate(savedInstanceState);

        String strUrl="";

        pd = ProgressDialog.show(this, "Loading", "", true);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view,
                                        int errorCode, String description, String failingUrl) {
                Toast.makeText(WebActivity.this.getBaseContext(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
                // The request-based callback forwards to the older four-argument one, so both
                // error paths end in the same toast.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                pd.show();
            }

            public void onPageFinished(WebView view,
                                       String url) {
                pd.dismiss();
            }
        });

        // Without any extras, getExtras() returns null and this throws; a missing MapID defaults
        // to 0.
        int intMapId = this.getIntent().getExtras().getInt("MapID",0);

        // Ids do not follow floor order: 0 gives floor 1, 1 gives floor 3, 2 gives floor 2, 3
        // gives floor 4 and 4 gives floor 5. Any other id falls through with strUrl still empty.
        switch (intMapId){
            case 4:
                strUrl = "https://library.stackmap.example/computers/floor/5/";
                break;
            case 3:
                strUrl = "https://library.stackmap.example/computers/floor/4/";
                break;
            case 2:
                strUrl = "https://library.stackmap.example/computers/floor/2/";
                break;
            case 1:
                strUrl = "https://library.stackmap.example/computers/floor/3/";
                break;
            case 0:
                strUrl = "https://library.stackmap.example/computers/floor/1/";
                break;
        }

        webView.loadUrl(strUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(WebActivity.this, "Research PCs", "Research PCs");
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity's window, for example when
        // leaving mid-load.
        pd.dismiss();
        super.onDestroy();
    }
}
