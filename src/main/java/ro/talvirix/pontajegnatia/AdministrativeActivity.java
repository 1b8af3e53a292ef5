/*
 * Records an administrative time entry on a server. onCreate fills the location spinner with three
 * fixed choices. Save, bound as a click handler, reads the stored credentials and the device's
 * Android ID, takes a GPS fix and the selected spinner item, and posts them as a multipart form to
 * the pontajCreate endpoint with basic auth. A progress dialog shows while the request runs, and
 * the activity closes only on success. Save relies on onCreate having set the spinner adapter
 * first.
 */
package ro.talvirix.pontajegnatia;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class AdministrativeActivity extends AppCompatActivity {
    /**
     * Credentials come from the UserInfo preferences with empty-string defaults, so with no saved
     * login the request still goes out, carrying empty basic-auth values.
     */
    public void Save(View v){
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
        String uname = settings.getString("Username", "");
        String pass = settings.getString("Password", "");
        GPSTracker gps = new GPSTracker(getApplicationContext(), this);
        RequestParams params = new RequestParams();
        // Without a location the method shows the GPS settings prompt and returns before the HTTP
        // client is created, so nothing is sent.
        if (gps.canGetLocation()) {
            final double latitude = gps.getLatitude();
            final double longitude = gps.getLongitude();

            FirebaseInstanceId.getInstance().getToken();
            Spinner spLocatia = (Spinner) findViewById(R.id.textViewWO);
            // The selected item is one of the onCreate values, for example Depozit, and it is sent
            // as wonumber, while locatia is always the literal loc.
            final String wonumber =spLocatia.getSelectedItem().toString();
            Calendar cal = Calendar.getInstance();
            // Local device time, formatted as year-month-day, then a space, then a 24-hour time
            // with seconds.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
            final String formattedDate = df.format(cal.getTime());


            params.put("wonumber",wonumber);
            params.put("note","note");
            params.put("data",formattedDate);
            // Only the coordinates, the spinner choice and the timestamp vary between requests;
            // every other field is a fixed literal.
            params.put("lat", latitude);
            params.put("long", longitude);
            params.put("locatia",  "loc");
            params.put("aprobat",  "false");
            params.put("aprobatDeManager", "1");
            params.put("dataAprobat", "1");
        }else{
            gps.showSettingsAlert();
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(uname, pass);

        // Forces the form to go out as multipart content even though no file is attached.
        params.setForceMultipartEntityContentType(true);
        // The Android ID sits in the URL path between pontajCreate/ and a trailing slash, and the
        // base part comes from Server.adresa.
        client.post(Server.adresa("http://203.0.113.2:8000") + "/pontajCreate/"+android_id+"/", params ,new JsonHttpResponseHandler() {

            // Created in onStart and used by the later callbacks, which the client runs after
            // onStart.
            ProgressDialog pd;

            @Override
            public void onStart() {
                pd = new ProgressDialog(AdministrativeActivity.this);
                pd.setTitle("Asteptati");
                pd.setMessage("Se salveaza..");
                pd.setIndeterminate(false);
                pd.show();
            }
            @Override
            public void onFinish() {
                pd.hide();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Toast.makeText(AdministrativeActivity.this, "Salvare cu succes", Toast.LENGTH_SHORT).show();
                pd.hide();
                // Only a successful save closes the activity; both failure callbacks leave the
                // form open so the user can try again.
                finish();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Shows a JSON error body's detail field when it has one; a null body, or a
                // missing or empty detail (optString returns an empty string), falls back to the
                // generic message.
                String error = errorResponse != null ? errorResponse.optString("detail") : "";
                Toast.makeText(AdministrativeActivity.this, error.isEmpty() ? "Salvarea a esuat" : error, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Covers error responses whose body is not parsed as JSON, for example plain text.
                Toast.makeText(AdministrativeActivity.this, "Salvarea a esuat", Toast.LENGTH_SHORT).show();
            }

        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrative);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These three entries are the only values Save can send as wonumber.
        ArrayList<String> spinnerArray = new ArrayList<String>();

        spinnerArray.add("Birou");
        spinnerArray.add("Depozit");
        spinnerArray.add("Altele");

        Spinner spLocatia = (Spinner) findViewById(R.id.textViewWO);
        ArrayAdapter myAdapter = new ArrayAdapter<String>(AdministrativeActivity.this, android.R.layout.simple_dropdown_item_1line, spinnerArray);
        spLocatia.setAdapter(myAdapter);
    }

}
