/*
 * Synchronises local trip sheets and leave records with a remote server whenever the broadcast
 * arrives. On each receive it clears the "OnUpdate" flag. Sync work runs only when a
 * "firstTimeInstall" preference exists and is false. In that case every unsynced row is posted and
 * marked synced on success, or, when a table has no unsynced rows, that table is replaced with the
 * server's copy. It then may start SyncService with a reminder during weekday working hours,
 * fetches work orders newer than the last local id, and asks the server whether an app update
 * should be downloaded. Every network call is asynchronous, so onReceive returns before any
 * response has been handled.
 */
package ro.talvirix.pontajegnatia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncUpdateBC extends BroadcastReceiver {

    /**
     * Assigned in onReceive; the helper methods read their own preferences rather than this field.
     */
    public SharedPreferences settings;

    /**
     * Assigned in onReceive and read by UpdtApp, so UpdtApp must run after onReceive has set it.
     * The other helpers read the ID themselves.
     */
    public String android_id;

    static int noOfTimes = 0;

    /**
     * Fetches this device's trip sheets from the server and replaces the whole local trip-sheet
     * table with them, marking each row as synced.
     */
    public void ReDownFromServer(final Context context, String uname, String pass) {

        final DatabaseHelper db = new DatabaseHelper(context);

        // This local variable hides the field, so the method works even when onReceive has not
        // run.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(uname, pass);

        client.get(Server.adresa("http://203.0.113.10:8000") + "/syncBack/" + android_id + "/?format=json", new JsonHttpResponseHandler() {

            ProgressDialog pd;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    // the whole reply is read first, so a bad row leaves the local rows in place
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject linii = response.getJSONObject(i);
                        // optString returns an empty string for a missing key, which makes these
                        // parses throw. A row without id_tel, lat or long therefore aborts the
                        // whole resync before any deletion.
                        Integer.parseInt(linii.optString("id_tel"));
                        Double.parseDouble(linii.optString("lat"));
                        Double.parseDouble(linii.optString("long"));
                    }
                    // Reached only if every row passed the parse checks above.
                    db.deleteAllPontaj();

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject linii = response.getJSONObject(i);
                        Integer id_tel = Integer.parseInt(linii.optString("id_tel"));
                        String wonumber = linii.optString("wonumber");
                        String nr_masina = linii.optString("nr_masina");
                        String kmStart = linii.optString("kmStart");
                        String kmEnd = linii.optString("kmEnd");
                        String dataPlecare = linii.optString("dataPlecare");
                        String dataSosire = linii.optString("dataSosire");
                        Double lat = Double.parseDouble(linii.optString("lat"));
                        Double lng = Double.parseDouble(linii.optString("long"));
                        String oraPlecare = linii.optString("oraPlecare");
                        String oraSosire = linii.optString("oraSosire");

                        // Status 1 marks rows that came from the server as already synced, so they
                        // are not posted back by onReceive.
                        db.addFoaieParcursResync(id_tel, nr_masina, kmStart, kmEnd, dataPlecare, oraPlecare,oraSosire, dataSosire, wonumber ,lat, lng, 1);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Error " + e.toString(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A toast appears only when the error body has a "detail" value that is non-empty
                // and not "null"; other failures stay silent.
                String error = errorResponse != null ? errorResponse.optString("detail") : null;
                if (error != null && !error.isEmpty() && !error.equals("null")) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }

        });

    }


    /**
     * Same replace-from-server flow as ReDownFromServer, but for leave records via /syncBackConc/.
     * It is skipped entirely when ConcNesicronizate returns true.
     */
    public void ReDownFromServerConc(final Context context, String uname, String pass) {

        final DatabaseHelper db = new DatabaseHelper(context);

        if (db.ConcNesicronizate() != true ) {

            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(uname, pass);

            client.get(Server.adresa("http://203.0.113.10:8000") + "/syncBackConc/" + android_id + "/?format=json", new JsonHttpResponseHandler() {

                ProgressDialog pd;

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    try {
                        // Only id_tel is checked before the delete, since no numeric fields other
                        // than id_tel are parsed from a leave row.
                        for (int i = 0; i < response.length(); i++) {
                            Integer.parseInt(response.getJSONObject(i).optString("id_tel"));
                        }
                        db.deleteAllConcedii();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject linii = response.getJSONObject(i);
                            Integer id_tel = Integer.parseInt(linii.optString("id_tel"));
                            String data_start = linii.optString("data_start");
                            String data_end = linii.optString("data_end");
                            String tip = linii.optString("tip");

                            // Status 1 marks the downloaded leave rows as synced.
                            db.ResyncConc(data_start, data_end, tip, id_tel, 1);
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "Error " + e.toString(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    String error = errorResponse != null ? errorResponse.optString("detail") : null;
                    if (error != null && !error.isEmpty() && !error.equals("null")) {
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                }


            });
        }

    }



    /**
     * The steps run in a fixed order: clear the flag, upload or re-download trip sheets, upload or
     * re-download leave, check the reminder conditions, pull work orders, then check for an
     * update. Because the requests are asynchronous, their responses can arrive in any order after
     * this method returns.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {


        final DatabaseHelper db = new DatabaseHelper(context);

        // Stored in the field so that UpdtApp, called at the end, can build its URL.
        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


        settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String uname = settings.getString("Username", "");
        // Both default to an empty string when no login has been stored, and the requests are
        // still sent with those values.
        String pass = settings.getString("Password", "");

        SharedPreferences.Editor editor;

        // commit writes synchronously, so the flag is already false on disk before any sync work
        // starts.
        editor = settings.edit();
        editor.putBoolean("OnUpdate", false);
        editor.commit();


        // When the key is missing, or is true, nothing beyond clearing "OnUpdate" happens on this
        // receive.
        if(settings.contains("firstTimeInstall")) {


            Boolean firstTimeInstall = settings.getBoolean("firstTimeInstall", false);

            if (!firstTimeInstall) {
                //Sync foi
                Cursor cursor = db.getUnsyncedFoi();
                RequestParams params;
                // One POST is sent per unsynced row. The re-download in the else branch happens
                // only when no row is pending, so local unsent rows are never deleted by it.
                if (cursor.moveToFirst()) {

                    do {

                        String nrmasina = cursor.getString(cursor.getColumnIndex("nr_masina"));
                        String lat = cursor.getString(cursor.getColumnIndex("lat"));
                        String lng = cursor.getString(cursor.getColumnIndex("long"));
                        String prj = cursor.getString(cursor.getColumnIndex("project"));
                        // Declared final so the response callback can mark this exact row, since
                        // the cursor moves on and is closed before responses arrive.
                        final String id = cursor.getString(cursor.getColumnIndex("id"));
                        String dataPlecare = cursor.getString(cursor.getColumnIndex("dataPlecare"));
                        String oraPlecare = cursor.getString(cursor.getColumnIndex("oraPlecare"));
                        String oraSosire = cursor.getString(cursor.getColumnIndex("oraSosire"));
                        String dataSosire = cursor.getString(cursor.getColumnIndex("dataSosire"));
                        String kmStart = cursor.getString(cursor.getColumnIndex("kmStart"));
                        String kmEnd = cursor.getString(cursor.getColumnIndex("kmEnd"));


                        params = new RequestParams();

                        params.put("wonumber", prj);
                        params.put("id_tel", id);
                        params.put("note", "note");
                        params.put("lat", lat);
                        params.put("long", lng);
                        params.put("nr_masina", nrmasina);

                        params.put("kmStart", kmStart);
                        params.put("kmEnd", kmEnd);
                        params.put("dataPlecare", dataPlecare);
                        params.put("oraPlecare", oraPlecare);
                        params.put("oraSosire", oraSosire);
                        params.put("dataSosire", dataSosire);

                        // A new client is made for each row, with the same credentials and a
                        // multipart form body.
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setBasicAuth(uname, pass);
                        params.setForceMultipartEntityContentType(true);

                        client.post(Server.adresa("http://203.0.113.10:8000") + "/pontajCreate/" + android_id + "/", params, new JsonHttpResponseHandler() {

                            ProgressDialog pd;

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                // Only a successful response flips the row to status 1; a failed
                                // row stays unsynced and is posted again on a later broadcast.
                                db.updateFoaieStatus(id, 1);

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                String error = errorResponse != null ? errorResponse.optString("detail") : null;
                                if (error != null && !error.isEmpty() && !error.equals("null")) {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        });


                    } while (cursor.moveToNext());
                } else {
                    ReDownFromServer(context, uname, pass);
                }
                cursor.close();

                //Synx concediu


                Cursor cursorConcediu = db.getUnsyncedConcediu();

                if (cursorConcediu.moveToFirst()) {
                    do {

                        String data_start = cursorConcediu.getString(cursorConcediu.getColumnIndex("data_start"));
                        String data_end = cursorConcediu.getString(cursorConcediu.getColumnIndex("data_end"));
                        String tip = cursorConcediu.getString(cursorConcediu.getColumnIndex("tip"));
                        String status = cursorConcediu.getString(cursorConcediu.getColumnIndex("status"));
                        // Captured for the callback in the same way as the trip-sheet id.
                        final String idConc = cursorConcediu.getString(cursorConcediu.getColumnIndex("id"));


                        RequestParams params1 = new RequestParams();


                        params1.put("data_start", data_start);
                        params1.put("status", status);

                        params1.put("note", "note");

                        params1.put("data_end", data_end);

                        params1.put("tip", tip);

                        params1.put("id_tel", idConc);


                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setBasicAuth(uname, pass);
                        params1.setForceMultipartEntityContentType(true);

                        client.post(Server.adresa("http://203.0.113.10:8000") + "/concediuCreate/" + android_id + "/", params1, new JsonHttpResponseHandler() {

                            ProgressDialog pd;

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                // A fresh helper is opened for this update instead of reusing the
                                // outer one.
                                DatabaseHelper db1 = new DatabaseHelper(context);

                                db1.updateConcediuStatus(idConc, 1);

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                String error = errorResponse != null ? errorResponse.optString("detail") : null;
                                if (error != null && !error.isEmpty() && !error.equals("null")) {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        });


                    } while (cursorConcediu.moveToNext());
                } else {
                    // As with trip sheets, leave is refreshed from the server only when nothing
                    // local is waiting to be sent.
                    ReDownFromServerConc(context, uname, pass);
                }
                cursorConcediu.close();


                // Update notificari
                Boolean weekend = false;



                // The two strings are ignored by CompareDate, which uses its own fixed working
                // hours.
                Boolean program = CompareDate("9:00", "17:30");

                Log.d("comparaData", program.toString());



                final Calendar calendar = Calendar.getInstance();

                int day = calendar.get(Calendar.DAY_OF_WEEK);
                // Saturday and Sunday count as weekend; every other day leaves the flag false.
                switch(day){
                    case Calendar.SUNDAY:
                        // Current day is Sunday
                        weekend = true;
                        break;
                    case Calendar.SATURDAY:
                        // Current day is Saturday
                        weekend = true;
                        break;
                }



                Log.d("Concediu", db.InConcediu().toString());


                if (settings.contains("Notificari")) {

                    // A reminder is started only when all of these hold: the "Notificari"
                    // preference is true, ActivitatiDeschise is false, it is a weekday, the time
                    // is within working hours, and InConcediu is false.
                    if (settings.getBoolean("Notificari", false) && db.ActivitatiDeschise() == false && weekend == false && program == true && db.InConcediu() == false) {

                        {

                            Intent intnt = new Intent(context, SyncService.class);
                            intnt.putExtra("intntdata", "Selectati o activitate.");
                            context.startService(intnt);

                        }

                    }

                }


                // Runs on every qualifying receive, whether or not rows were uploaded above.
                getUptateWO(context);
                UpdtApp(context, uname, pass);



            }

        }


    }

    /**
     * Pattern used by parseDate.
     */
    public static final String inputFormat = "HH:mm";

    // True between 09:00 and 17:30 (exclusive); the arguments are not used.
    public Boolean CompareDate(String compareStringOne, String compareStringTwo) {

        int comparationNow;

        Date d = new Date();
        SimpleDateFormat frm = new SimpleDateFormat("HH:mm:ss");

        String[] timeAr = frm.format(d).split(":");
        int hour = Integer.parseInt(timeAr[0]);
        int minute = Integer.parseInt(timeAr[1]);

        Boolean b = false;


        // Packs the time into one comparable number, with minutes below 100 because they never
        // exceed 59. For example, 14:05 gives 1405 and falls inside the range.
        comparationNow = (hour * 100)+ minute;

        Log.d("CompareDateTrue", Integer.toString(comparationNow));


        // Both bounds are strict: 09:00 gives 900 and 17:30 gives 1730, so both are false, while
        // 09:01 (901) and 17:29 (1729) are true.
        if (comparationNow > 900 && comparationNow < 1730   ) {
            Log.d("CompareDateTrue", "xx");
            b = true;
        }else{
            Log.d("CompareDateTrue", "xxx");
            b = false;
        }

        return b;

    }

    /**
     * Parses an "HH:mm" string in the US locale.
     */
    private Date parseDate(String date) {
        SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.US);
        try {
            return inputParser.parse(date);
        } catch (ParseException e) {
            // An unparsable string yields the epoch, Date(0), rather than null or an exception.
            return new Date(0);
        }
    }

    /**
     * Asks the server whether this device should update and, when it should, hands the download
     * URL of the package to UpdateApp.
     */
    private void UpdtApp(final Context c, String uname, String pass) {

        RequestParams params = new RequestParams();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(uname, pass);
        params.setForceMultipartEntityContentType(true);

        // Depends on the android_id field set earlier in onReceive.
        client.get(Server.adresa("http://203.0.113.10:8000") + "/checkAppUpdate/"+ android_id +"/", params, new JsonHttpResponseHandler() {

            ProgressDialog pd;

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                String comp = response.optString("update");


                // org.json's optString turns a JSON boolean true into "true", so both a boolean
                // and a string "true" start the download. A missing key gives an empty string and
                // no download.
                if (comp.equals("true")) {
                    UpdateApp atualizaApp = new UpdateApp();
                    atualizaApp.setContext(c);
                    atualizaApp.execute(Server.adresa("http://apps.example") + "/app-debug.apk");
                }



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                String error = errorResponse != null ? errorResponse.optString("detail") : null;
                if (error != null && !error.isEmpty() && !error.equals("null")) {
                    Toast.makeText(c, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {

            }
        });


    }

    /**
     * Fetches only work orders added after the highest id stored locally and inserts them.
     */
    public void getUptateWO(final Context context) {
        final DatabaseHelper db = new DatabaseHelper(context);

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        SharedPreferences settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String uname = settings.getString("Username", "");
        String pass = settings.getString("Password", "");


        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(uname, pass);

        final int woliteStatus = 0;

        // The last local id is put in the URL so that the server returns only newer entries; the
        // contents of the list are decided by the server.
        int woLiteLastId = db.getWoLastId();

        client.get(Server.adresa("http://203.0.113.10:8000") + "/WOUpdateList/"+ android_id +"/" + woLiteLastId + "/", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject linii = response.getJSONObject(i);
                        String proiect = linii.optString("wonumber");
                        String id = linii.optString("id");

                        // Each work order is stored with status 0 and keeps the server's id, so
                        // the next call's getWoLastId can advance past it.
                        db.addwonumber(proiect, woliteStatus, id);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                String error = errorResponse != null ? errorResponse.optString("detail") : null;
                if (error != null && !error.isEmpty() && !error.equals("null")) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }


    /**
     * Downloads the full work-order list rather than only new entries. It uses the helper,
     * credentials and device ID passed in by the caller instead of reading them itself.
     */
    public void UpdateWO(final DatabaseHelper db, String uname, String pass, String android_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(uname, pass);

        client.get(Server.adresa("http://203.0.113.10:8000") + "/woAllList/"+ android_id +"/?format=json", new JsonHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject linii = response.getJSONObject(i);
                        String proiect = linii.optString("wonumber");
                        String id = linii.optString("id");

                        // Inserted with the same status 0 as getUptateWO.
                        db.addwonumber(proiect, 0, id);
                    }
                } catch (Exception e) {

                }

            }

        });

    }

}
