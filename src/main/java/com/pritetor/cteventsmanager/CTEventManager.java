/*
 * Fetches event listings from a web service and turns the JSON reply into CTEvent objects for a
 * listener. Callers set the API version and library code first, then call one of the execute
 * methods. Each execute method replaces the shared parameter map and then sends one HTTP GET
 * through a Volley queue that all instances share. A successful reply refills the cached event
 * list, which is handed to eventsListener and also returned by getCachedEvents. Parse errors and
 * HTTP errors both go to the listener's failure callback.
 */
package com.pritetor.cteventsmanager;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTEventManager {

    /**
     * This one list object is cleared and refilled on every successful response and is the same
     * reference given to the listener and to getCachedEvents, so any holder of it sees the
     * contents change after the next request.
     */
    private List<CTEvent> libraryEvents;
    /**
     * Both response callbacks call this listener directly, so it must be assigned before a request
     * completes.
     */
    public CTEventsListener eventsListener;
    private String mApiVersion;
    private String mLibraryCode;
    /**
     * Holds the query-string pairs for the next request only; every execute method clears it
     * before adding its own keys.
     */
    private Map<String, String> parametersMap;
    private Context mContext;

    private static CTEventManager eventManager;
    private static RequestQueue requestQueue;

    /**
     * Creates the instance on the first call with that call's context; later calls return the same
     * instance and ignore their context argument.
     */
    public static CTEventManager sharedInstance(Context context) {
        if (eventManager == null) {
            eventManager = new CTEventManager(context);
        }

        return eventManager;
    }

    public CTEventManager(Context context) {
        this.mContext = context;

        this.libraryEvents = new ArrayList<CTEvent>();
        this.parametersMap = new HashMap<String, String>();
    }

    /**
     * Must be called before any execute method, because performRequest throws
     * IllegalArgumentException when either value is empty.
     */
    public void setAPIVersion(String apiVersion, String libraryCode) {
        mApiVersion = apiVersion;
        mLibraryCode = libraryCode;
    }

    public void executeWithQuery(String queryType) {
        parametersMap.clear();
        parametersMap.put("query", queryType);

        performRequest();
    }

    public void executeWithQueryAndLibrary(String queryType, String libraryName) {
        parametersMap.clear();
        parametersMap.put("query", queryType);
        parametersMap.put("library", libraryName);

        performRequest();
    }

    /**
     * The caller's pairs are copied first and "query" is put last, so it overrides any "query" key
     * in queryParameters; for example {query=a, age=teen} with queryType "b" sends query=b and
     * age=teen.
     */
    public void executeWithQuery(String queryType, HashMap<String, String> queryParameters) {
        parametersMap.clear();
        parametersMap.putAll(queryParameters);
        parametersMap.put("query", queryType);

        performRequest();
    }

    public List<CTEvent> getCachedEvents() {
        return libraryEvents;
    }

    private void performRequest() {
        if (mApiVersion.length() == 0 || mLibraryCode.length() == 0) {
            throw new IllegalArgumentException("API version or library code not set.");
        }

        // One request queue is created on the first request and shared by every later one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext);
        }

        // For example, with apiVersion "v1", code "ABC" and parameter query=upcoming, the URL
        // becomes base + "v1/events/?code=ABC&query=upcoming". Only values pass through
        // Uri.encode, keys are added as they are, and the parameters come in HashMap iteration
        // order.
        String wsUrl = CTConfigurationManager.getWebServicesURL(mContext) + mApiVersion + "/events/?code=" + mLibraryCode;

        Iterator<String> iterator = parametersMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();

            wsUrl += "&" + key + "=" + Uri.encode(parametersMap.get(key));
        }

        Log.d("WSUrl", wsUrl);

        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("performRequestEvents", response);

                try {
                    // The list is cleared before parsing, so if parsing throws partway through,
                    // the list keeps only the events read before the error.
                    libraryEvents.clear();

                    JSONObject inputObject = new JSONObject(response);

                    JSONArray outputArray = inputObject.getJSONArray("results");
                    for (int index = 0; index < outputArray.length(); index++) {
                        JSONObject inputEventObj = outputArray.getJSONObject(index);

                        CTEvent newEvent = new CTEvent();
                        newEvent.title = inputEventObj.getString("title");
                        newEvent.date = inputEventObj.getString("date");
                        newEvent.time = inputEventObj.getString("time");
                        newEvent.location = inputEventObj.getString("location");
                        newEvent.library = inputEventObj.getString("library");
                        newEvent.summary = inputEventObj.getString("summary");
                        newEvent.link = inputEventObj.getString("link");
                        // The service sends flags as integers: 1 means true and any other value
                        // means false. The same rule applies to isFeatured below.
                        newEvent.allowsSignup = (inputEventObj.getInt("allowsSignup") == 1);
                        newEvent.recordId = inputEventObj.getString("recordId");
                        newEvent.length = inputEventObj.getString("length");
                        newEvent.type = inputEventObj.getString("type");
                        newEvent.agegroup = inputEventObj.getString("agegroup");
                        newEvent.presenter = inputEventObj.getString("presenter");
                        newEvent.contactPhone = inputEventObj.getString("contactPhone");
                        newEvent.contactEmail = inputEventObj.getString("contactEmail");
                        newEvent.contactName = inputEventObj.getString("contactName");
                        newEvent.imageURL = inputEventObj.getString("imageURL");
                        newEvent.iCalStart = inputEventObj.getString("iCalStart");
                        newEvent.iCalEnd = inputEventObj.getString("iCalEnd");
                        newEvent.isFeatured = (inputEventObj.getInt("isFeatured") == 1);

                        // Events whose library equals "Bookmobile", ignoring case, are parsed but
                        // left out of the results.
                        if (!newEvent.library.equalsIgnoreCase("Bookmobile")) {
                            libraryEvents.add(newEvent);
                        }
                    }

                    eventsListener.didReceiveEvents(libraryEvents);
                } catch (Exception e) {
                    Log.e("performRequestEvents", e.toString());
                    // The HTTP request itself succeeded here, so parse failures are reported with
                    // code 200 and the exception text.
                    eventsListener.didFailWithError(e.toString(), 200);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The listener is called only when the error has a response body. If
                    // networkResponse is null, the resulting exception is caught and "Unknown
                    // Error" with code 0 is reported. If the body is null, no callback is made.
                    if (error.networkResponse.data != null) {
                        String result = new String(error.networkResponse.data, "UTF-8");

                        eventsListener.didFailWithError(result, error.networkResponse.statusCode);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    eventsListener.didFailWithError("Unknown Error", 0);
                }
            }
        };

        StringRequest strRequest = new StringRequest(Request.Method.GET, wsUrl, successListener, errorListener);

        requestQueue.add(strRequest);
    }

    /**
     * Callbacks run on the thread Volley uses to deliver responses. didReceiveEvents receives the
     * shared cached list, not a copy.
     */
    public interface CTEventsListener {
        // Success
        void didReceiveEvents(List<CTEvent> events); //Return List of library events

        // Fail
        void didFailWithError(String errorMessage, int errorCode);
    }
}
