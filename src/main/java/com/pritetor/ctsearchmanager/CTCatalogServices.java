/*
 * Builds a GET URL from the stored web services address, the API version, the library code and the
 * encoded search terms, material and library, then sends it with Volley. The JSON "results" array
 * becomes CTSearchResult objects, and exactly one of the three listener methods is called per
 * request. setAPIVersion must run before the first search, and catalogServicesSearchListener must
 * be assigned before a response arrives.
 */
package com.pritetor.ctsearchmanager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pritetor.ctutilities.CTConfigurationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the library catalog through the catalog web service with Volley and passes the parsed
 * results to catalogServicesSearchListener. The last results are also kept for
 * getCachedSearchResults.
 */
public class CTCatalogServices {

    /**
     * The single list handed to listeners and returned by getCachedSearchResults; it is refilled
     * in place, never replaced.
     */
    private List<CTSearchResult> searchResults;
    public CTCatalogServicesSearchListener catalogServicesSearchListener;
    private String mApiVersion;
    private String mLibraryCode;
    private Context mContext;

    public CTCatalogServices(Context context) {
        this.mContext = context;

        this.searchResults = new ArrayList<CTSearchResult>();
    }

    /**
     * Must be called before executeWithSearchQuery, which throws if either value is empty.
     */
    public void setAPIVersion(String apiVersion, String libraryCode) {
        mApiVersion = apiVersion;
        mLibraryCode = libraryCode;
    }

    public List<CTSearchResult> getCachedSearchResults() {
        return searchResults;
    }

    public void executeWithSearchQuery(String searchTerms, String material, String library) {
        // If setAPIVersion was never called, these values are null and length() throws before any
        // request is made.
        if (mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        RequestQueue requestQueue = Volley.newRequestQueue(mContext);

        // Uri.encode percent-encodes each value, so terms such as "war and peace" are sent as
        // "war%20and%20peace".
        String wsUrl = CTConfigurationManager.getWebServicesURL(mContext) + mApiVersion + "/catalog/?code=" + mLibraryCode
                + "&query=" + Uri.encode(searchTerms) + "&material=" + Uri.encode(material) + "&library=" + Uri.encode(library);

        Log.d("WSUrl", wsUrl);

        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parsed into a new list; the cached list, which adapters wrap, is refilled in
                    // place only when there are results, so a failed search leaves it as it was.
                    List<CTSearchResult> results = new ArrayList<CTSearchResult>();
                    JSONArray outputArray = new JSONObject(response).getJSONArray("results");
                    for (int index = 0; index < outputArray.length(); index++) {
                        JSONObject inputResultObj = outputArray.getJSONObject(index);

                        CTSearchResult result = new CTSearchResult();
                        // getString throws on a missing title, material, author or publisher,
                        // failing the whole search; coverImage alone may be absent and becomes "".
                        result.title = inputResultObj.getString("title");
                        result.material = inputResultObj.getString("material");
                        result.author = inputResultObj.getString("author");
                        result.publisher = inputResultObj.getString("publisher");
                        result.coverImage = inputResultObj.optString("coverImage");

                        results.add(result);
                    }

                    if (results.isEmpty()) {
                        catalogServicesSearchListener.didFailWithoutResults();
                    } else {
                        searchResults.clear();
                        searchResults.addAll(results);
                        // The listener receives the cached list itself, so a later successful
                        // search changes what it holds.
                        catalogServicesSearchListener.didReceiveResults(searchResults);
                    }
                } catch (Exception e) {
                    Log.e("performRequestCatalog", e.toString());
                    // Unreadable JSON is reported with 200, since the HTTP request itself
                    // succeeded.
                    catalogServicesSearchListener.didFailWithError(e.toString(), 200);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No network response gives code 0 and a fixed message; otherwise the server's
                // body and status are passed on.
                if (error.networkResponse == null) {
                    catalogServicesSearchListener.didFailWithError("Unknown Error", 0);
                } else {
                    catalogServicesSearchListener.didFailWithError(new String(error.networkResponse.data), error.networkResponse.statusCode);
                }
            }
        };

        requestQueue.add(new StringRequest(Request.Method.GET, wsUrl, successListener, errorListener));
    }

    public interface CTCatalogServicesSearchListener {
        // Success
        void didReceiveResults(List<CTSearchResult> results);

        // Success, but nothing matched
        void didFailWithoutResults();

        // Fail
        void didFailWithError(String errorMessage, int errorCode);
    }
}
