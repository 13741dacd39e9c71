/*
 * Stores patron accounts as one JSON array string in private shared preferences and talks to the
 * patron web service. Every read parses the whole array again and every write replaces it, so
 * getAllStoredAccounts, addAccount and removeAllAccounts share no list in memory.
 * validateCredentials and getAccountItems both send a form POST through post, which adds the
 * library code and builds the URL from the stored web services address and the configured API
 * version. Answers arrive on the listener passed in, or for validation on validationListener,
 * which must be assigned before validateCredentials is called.
 */
package com.pritetor.ctaccountsmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritetor.ctutilities.CTConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the patron accounts stored on this device (shared preferences, as JSON, in the order they
 * were added), validates credentials with the patron web service and loads an account's items.
 */
public class CTAccountManager {

    private static final String PREFERENCES = "CTAccountManager";
    private static final String ACCOUNTS = "accounts";

    public CTAccountValidationListener validationListener;

    private final Context mContext;
    /**
     * Read from the raw configuration resource when the manager is built; it supplies the library
     * code and API version for every request.
     */
    private final CTConfigurationManager configuration;

    private static CTAccountManager accountManager;

    /**
     * Creates the instance on the first call with that call's context.
     */
    public static CTAccountManager sharedInstance(Context context) {
        // Later calls get the same instance and their context is ignored, so the first caller's
        // context lives as long as the manager.
        if (accountManager == null) {
            accountManager = new CTAccountManager(context);
        }

        return accountManager;
    }

    public CTAccountManager(Context context) {
        this.mContext = context;
        this.configuration = new CTConfigurationManager(context);
    }

    public int numberOfAccounts() {
        return getAllStoredAccounts().size();
    }

    public List<CTPatronAccount> getAllStoredAccounts() {
        // With nothing stored the default "[]" parses to an empty list rather than null; Gson
        // builds an ArrayList, so callers may add to or replace entries in the result.
        String json = preferences().getString(ACCOUNTS, "[]");
        return new Gson().fromJson(json, new TypeToken<ArrayList<CTPatronAccount>>() {}.getType());
    }

    /**
     * A new barcode is added last; a stored barcode has its account replaced in place.
     */
    public void addAccount(CTPatronAccount account) {
        List<CTPatronAccount> accounts = getAllStoredAccounts();
        int index = 0;
        // Linear search by barcode. Example: stored [A, B] and an account with B's barcode stops
        // at index 1 and replaces B, giving [A, B']; a new barcode C runs index to 2, equal to
        // size, and is appended.
        while (index < accounts.size() && !accounts.get(index).barcode.equals(account.barcode)) {
            index++;
        }
        if (index < accounts.size()) {
            accounts.set(index, account);
        } else {
            accounts.add(account);
        }
        // The whole list is written back, replaced entry or not.
        storeAccounts(accounts);
    }

    public void removeAllAccounts() {
        storeAccounts(new ArrayList<CTPatronAccount>());
    }

    /**
     * patronType is "student", "staff" or the patron's surname. The answer goes to
     * validationListener: valid, invalid, blocked, or a failure with its status code.
     */
    public void validateCredentials(final String barcode, final String password, String patronType) {
        // A fresh map per call, since post adds the library code to it before sending.
        Map<String, String> params = new HashMap<String, String>();
        params.put("barcode", barcode);
        params.put("password", password);
        params.put("patrontype", patronType);

        post("patron/", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getString throws when status or a later field is missing, which the catch
                    // below reports.
                    JSONObject patron = new JSONObject(response);
                    String status = patron.getString("status");
                    if (status.equals("invalid")) {
                        validationListener.validationFailed();
                        return;
                    }

                    // Every field comes from the response except the password, which is the one
                    // the caller passed in.
                    CTPatronAccount account = new CTPatronAccount();
                    account.name = patron.getString("name");
                    account.barcode = patron.getString("barcode");
                    account.password = password;
                    account.expirationDate = patron.getString("expirationDate");

                    // Any status other than "valid" and "invalid" ends here, so an unknown status
                    // is reported as an invalidated account.
                    if (status.equals("valid")) {
                        validationListener.onAccountValidated(account);
                    } else {
                        validationListener.onAccountInvalidated(account);
                    }
                } catch (Exception e) {
                    Log.e("validateCredentials", e.toString());
                    // The HTTP call itself succeeded, so 200 is reported when only the body could
                    // not be read.
                    validationListener.didFailWithError(e.toString(), 200);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                validationListener.didFailWithError(errorMessage(error), errorCode(error));
            }
        });
    }

    /**
     * type is checkouts, holds, bills or history. Each item has a title and a detail.
     */
    public void getAccountItems(CTPatronAccount account, String type, final CTAccountItemsListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("barcode", account.barcode);
        params.put("password", account.password);
        params.put("type", type);

        post("patron/items/", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A response without an "items" array throws and is reported as a failure with
                    // code 200.
                    listener.didReceiveItems(new JSONObject(response).getJSONArray("items"));
                } catch (Exception e) {
                    Log.e("getAccountItems", e.toString());
                    listener.didFailWithError(e.toString(), 200);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.didFailWithError(errorMessage(error), errorCode(error));
            }
        });
    }

    private void post(String service, final Map<String, String> params, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        // The caller's map is changed in place, so the same map must not be reused for another
        // request.
        params.put("code", configuration.currentLibrary.code);
        // Example: with apiVersion "v2" the items service is the stored address followed by
        // "v2/patron/items/"; the address is expected to end with a slash.
        String wsUrl = CTConfigurationManager.getWebServicesURL(mContext) + configuration.apiVersion + "/" + service;
        Log.d("WSUrl", wsUrl);

        StringRequest request = new StringRequest(Request.Method.POST, wsUrl, successListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // A new request queue is made for each request.
        Volley.newRequestQueue(mContext).add(request);
    }

    private static String errorMessage(VolleyError error) {
        // No network response, as when nothing came back at all, gives "Unknown Error"; otherwise
        // the body bytes are decoded with the platform charset.
        return error.networkResponse == null ? "Unknown Error" : new String(error.networkResponse.data);
    }

    private static int errorCode(VolleyError error) {
        // Zero means no HTTP status was received, so listeners can tell it from a real status
        // code.
        return error.networkResponse == null ? 0 : error.networkResponse.statusCode;
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private void storeAccounts(List<CTPatronAccount> accounts) {
        // commit writes synchronously, so a read right after addAccount or removeAllAccounts sees
        // the new list.
        preferences().edit().putString(ACCOUNTS, new Gson().toJson(accounts)).commit();
    }

    public interface CTAccountValidationListener {
        void onAccountValidated(CTPatronAccount account);

        void validationFailed();

        void onAccountInvalidated(CTPatronAccount account);

        void didFailWithError(String errorMessage, int statusCode);
    }

    public interface CTAccountItemsListener {
        void didReceiveItems(JSONArray items);

        void didFailWithError(String errorMessage, int errorCode);
    }
}
