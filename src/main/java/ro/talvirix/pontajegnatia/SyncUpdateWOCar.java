/*
 * Refreshes the local work-order and car tables from the server each time the receiver gets a
 * broadcast. onReceive reads the stored username, password and device ID, then starts two
 * independent request chains without waiting for either. The work-order chain asks the server
 * whether an update is due, and the car chain compares the server's car count with the local one.
 * When a check calls for it, the full list is downloaded and replaces the matching table. All
 * requests are asynchronous, so the handlers run after onReceive has returned, using the database
 * helper and context captured when the broadcast arrived.
 */
package ro.talvirix.pontajegnatia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncUpdateWOCar  extends BroadcastReceiver {
    /**
     * Overwritten on every broadcast; the handlers use the values read into locals, not this
     * field.
     */
    public SharedPreferences settings;
    public static final String inputFormat = "HH:mm";
    public String android_id;
    static int noOfTimes=0;
    @Override
    public void onReceive(Context context, Intent intent) {
        // One helper per broadcast, captured as final so both request chains and their nested
        // callbacks write through the same instance.
        final DatabaseHelper db = new DatabaseHelper(context);
        // The device ID becomes a path segment in every request URL.
        android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Missing preferences default to empty strings, so basic auth is still sent, just with
        // empty credentials.
        String uname = settings.getString("Username", "");
        String pass = settings.getString("Password", "");
        // Both chains start immediately; neither waits for the other, so their completion order is
        // not fixed.
        getUptateWO(db,uname,pass,android_id,context);
        getUptateMasini(db,uname,pass,android_id);
    }



    public void getUptateWO(final DatabaseHelper db, final String uname, final String pass,  final String android_id, final Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(uname, pass);
        client.get(Server.adresa("http://203.0.113.10:8000") + "/WOCountSend/"+android_id+"/", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Root JSONObject
                try {

                    // optString returns an empty string when "update" is absent, which does not
                    // match "true", so no download follows.
                    String upd = response.optString("update");
                    Log.d("getUptateWO",upd);
                    if (upd.equals("true")){
                        Log.d("getUptateWO","UPDATE");
                        UpdateWO(db,uname,pass,android_id,context);
                    }
                }
                catch (Exception e) {
                }
            };
        });

    }
    /**
     * Full replace: the whole list is fetched and the local work-order table is rebuilt from it.
     */
    public void UpdateWO(final DatabaseHelper db, final String uname, final String pass, final String android_id, final Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(uname, pass);
        client.get(Server.adresa("http://203.0.113.10:8000") + "/woAllList/"+android_id+"/?format=json", new JsonHttpResponseHandler() {

            // Created in onStart and dismissed in onFinish, so the context passed in must be able
            // to host a dialog.
            ProgressDialog pd;
            @Override
            public void onStart() {
                pd = new ProgressDialog(context);
                pd.setTitle("Asteptati");
                pd.setMessage("Se salveaza..");
                pd.setIndeterminate(true);
                pd.show();}

            @Override
            public void onFinish() {
                pd.dismiss();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    // Clearing first makes the table mirror the response; an empty JSON array
                    // leaves it empty.
                    db.deleteAllWO();
                    for(int i=0;i<response.length();i++){
                        JSONObject linii = response.getJSONObject(i);
                        String proiect = linii.optString("wonumber");
                        String id = linii.optString("id");
                        db.addwonumber(proiect,0,id);
                                pd.hide();}


                } catch (Exception e) {
                }
            }});

    }
    /**
     * Decides whether to refresh by comparing counts, not by an update flag.
     */
    public void getUptateMasini(final DatabaseHelper db, final String uname, final String pass, final String android_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(uname, pass);
        client.get(Server.adresa("http://203.0.113.10:8000") + "/MasiniCount/"+android_id+"/", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Root JSONObject
                try {

                    Log.d("getUptateWO",response.toString());
                    String masini_count = response.optString("masini_count");
                    // A missing "masini_count" yields an empty string, and parseInt then throws,
                    // which the catch absorbs, so no refresh happens.
                    int serverMasini = Integer.parseInt(masini_count);
                    int masLiteCnt = db.getMasiniCount();
                    Log.d("getUptateWOSQL", Integer.toString(masLiteCnt));
                    // Any mismatch triggers a refetch, whether the server has more or fewer rows,
                    // e.g. server 12 against local 10, or 8 against 10; equal counts skip it even
                    // if the contents differ.
                    if (serverMasini != masLiteCnt){
                        Log.d("getUptateMasini","UPDATEMasini");
                        UpdateMasini(db,uname,pass,android_id);
                    }
                }
                catch (Exception e) {
                }
            };
        });

    }
    public void UpdateMasini(final DatabaseHelper db, final String uname, final String pass, final String android_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(uname, pass);
        client.get(Server.adresa("http://203.0.113.10:8000") + "/masiniSearch/" + android_id + "/?format=json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    // Same delete-then-insert pattern as the work-order refresh, so the car table
                    // ends up holding exactly the rows in the response.
                    db.deleteAllMasini();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject linii = response.getJSONObject(i);
                        String masina = linii.optString("masina");
                        String id = linii.optString("id");
                        db.addMasini(masina, id);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
