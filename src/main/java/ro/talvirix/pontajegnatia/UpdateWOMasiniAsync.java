/*
 * Fetches work orders the device lacks and appends them to the local table, showing a progress
 * dialog while it runs. onPreExecute shows the dialog, doInBackground runs the request, and
 * onPostExecute closes it. The request uses a blocking client, so the inserts finish inside
 * doInBackground, before onPostExecute runs. Existing rows are left in place.
 */
package ro.talvirix.pontajegnatia;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateWOMasiniAsync extends AsyncTask<Void, String, Void> {
    private ListActivity activity;
    private ProgressDialog dialog;
    private Context mContext;
    /**
     * The dialog is built here from the given context, so that context must be able to display
     * one.
     */
    public UpdateWOMasiniAsync(Context context) {
        dialog = new ProgressDialog(context);
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Progress start");
        dialog.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        // Guards against dismissing a dialog that is already closed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected Void doInBackground(final Void... args) {
        getUptateWO(mContext);
        return null;
    }

    public void getUptateWO( final Context context) {
        final DatabaseHelper db = new DatabaseHelper(context);
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SharedPreferences settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String uname = settings.getString("Username", "");
        String pass = settings.getString("Password", "");
        // The synchronous client blocks the calling thread and runs its callbacks on that same
        // thread, which here is the background worker.
        SyncHttpClient client= new SyncHttpClient();
        client.setBasicAuth(uname, pass);
        // The highest local ID goes into the URL, e.g. 57 yields .../WOUpdateList/<device>/57/,
        // tying the request to what is already stored.
        int woLiteLastId = db.getWoLastId();
        client.get(Server.adresa("http://203.0.113.10:8000") + "/WOUpdateList/"+android_id+"/"+woLiteLastId+"/", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for(int i=0;i<response.length();i++){
                        JSONObject linii = response.getJSONObject(i);
                        String proiect = linii.optString("wonumber");
                        String id = linii.optString("id");
                        // Appends without clearing, unlike the full refresh in SyncUpdateWOCar.
                        db.addwonumber(proiect,0,id);
                    }
                } catch (Exception e) {
                }
            }});
    }


}
