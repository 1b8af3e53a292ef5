/*
 * Home screen of the app. It restores the saved user name and notification choice from the
 * UserInfo preferences, fills two lists from DatabaseHelper, and schedules repeating broadcasts to
 * SyncUpdateBC and SyncUpdateWOCar. The car, administrative and leave screens are opened for a
 * result, and any of them returning RESULT_OK reloads both lists through IncarcaListe. Tapping a
 * leave row reopens the leave screen with that row's id and dates, and the close button in a trip
 * row closes that row in the database and reloads. Login and Notificari write the same preferences
 * that onCreate reads.
 */
package ro.talvirix.pontajegnatia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    /**
     * Every screen is started with this one code, and onActivityResult ignores the code, so only
     * the result code decides whether the lists reload.
     */
    static final int REQUEST_ECRAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
        EditText user = (EditText) findViewById(R.id.txtUsername);
        user.setText(settings.getString("Username", ""));
        CheckBox notificari = (CheckBox) findViewById(R.id.chkNotificari);
        notificari.setChecked(settings.getBoolean("Notificari", false));

        ListView listConcedii = (ListView) findViewById(R.id.listConcedii);
        listConcedii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because IncarcaListe fills this list with the maps built by
                // Randuri, keyed by the ListViewAdapterConcediu constants.
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
                Intent intent = new Intent(MainActivity.this, ConcediuActivity.class);
                intent.putExtra("_ID", map.get(ListViewAdapterConcediu.ID));
                intent.putExtra("dataStart", map.get(ListViewAdapterConcediu.DATA_INCEPUT));
                intent.putExtra("dataEnd", map.get(ListViewAdapterConcediu.DATA_END));
                startActivityForResult(intent, REQUEST_ECRAN);
            }
        });

        IncarcaListe();
        // The two intents differ by receiver class, so their PendingIntents stay separate even
        // though both use request code 0. Each new onCreate sets the same alarms again, which
        // replaces the earlier ones instead of adding more.
        Programeaza(SyncUpdateBC.class, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        Programeaza(SyncUpdateWOCar.class, AlarmManager.INTERVAL_HOUR);
    }

    private void Programeaza(Class<?> receiver, long interval) {
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this, receiver), PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is now, so a sync runs almost at once; inexact repeating lets the
        // system shift and batch the later runs.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pi);
    }

    // each row of the cursor as a map: key i holds column i
    private static ArrayList<HashMap<String, String>> Randuri(Cursor cursor, String[] chei, String[] coloane) {
        ArrayList<HashMap<String, String>> randuri = new ArrayList<HashMap<String, String>>();
        // An empty cursor gives an empty list, and the cursor is still closed.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < chei.length; i++) {
                    // Keys and columns pair by index, so both arrays must keep the same order, and
                    // every name in coloane must be a column of the cursor. For example,
                    // ListViewAdapters.ID takes the value of DatabaseHelper.COLUMN_ID.
                    map.put(chei[i], cursor.getString(cursor.getColumnIndex(coloane[i])));
                }
                randuri.add(map);
            } while (cursor.moveToNext());
        }
        // The cursor is closed here, so callers must not use it afterwards.
        cursor.close();
        return randuri;
    }

    private void IncarcaListe() {
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());

        ListView listFoi = (ListView) findViewById(R.id.listFoi);
        // The row adapter shows THIRD_COLUMN and SECOND_COLUMN together as the departure, so they
        // take the departure date and time; the key status is used as it stands.
        listFoi.setAdapter(new ListViewAdapters(this, Randuri(db.getFoaie(),
                new String[] {ListViewAdapters.ID, ListViewAdapters.FIRST_COLUMN, ListViewAdapters.THIRD_COLUMN,
                        ListViewAdapters.SECOND_COLUMN, ListViewAdapters.FIVE_COLUMN, ListViewAdapters.SIX_COLUMN,
                        ListViewAdapters.NR_AUTO, "status"},
                new String[] {DatabaseHelper.COLUMN_ID, DatabaseHelper.PROJECT, DatabaseHelper.DATA_PLECARE,
                        DatabaseHelper.ORA_PLECARE, DatabaseHelper.DATA_SOSIRE, DatabaseHelper.ORA_SOSIRE,
                        DatabaseHelper.NR_MASINA, DatabaseHelper.COLUMN_STATUS})));

        ListView listConcedii = (ListView) findViewById(R.id.listConcedii);
        listConcedii.setAdapter(new ListViewAdapterConcediu(this, Randuri(db.getConcediuCurent(),
                new String[] {ListViewAdapterConcediu.ID, ListViewAdapterConcediu.DATA_INCEPUT,
                        ListViewAdapterConcediu.DATA_END, ListViewAdapterConcediu.TIP, ListViewAdapterConcediu.STATUS},
                new String[] {DatabaseHelper.CONCEDIU_ID, DatabaseHelper.DATA_CONCEDIU_START,
                        DatabaseHelper.DATA_CONCEDIU_END, DatabaseHelper.CONCEDIU_TIP, DatabaseHelper.SYNC_CONCEDIU})));
    }

    public void Login(View v) {
        EditText user = (EditText) findViewById(R.id.txtUsername);
        EditText pass = (EditText) findViewById(R.id.txtPassword);
        SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
        editor.putString("Username", user.getText().toString());
        editor.putString("Password", pass.getText().toString());
        editor.putBoolean("firstTimeInstall", false);
        // commit writes synchronously, so the credentials are stored before the task below starts.
        editor.commit();
        new UpdateWOMasiniAsync(this).execute();
    }

    public void Notificari(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
        // v must be the CheckBox itself, and its state after the click is what gets saved.
        editor.putBoolean("Notificari", ((CheckBox) v).isChecked());
        editor.commit();
    }

    public void DeschideMasina(View v) {
        startActivityForResult(new Intent(this, MasinaActivity.class), REQUEST_ECRAN);
    }

    public void DeschideAdministrativ(View v) {
        startActivityForResult(new Intent(this, AdministrativeActivity.class), REQUEST_ECRAN);
    }

    public void DeschideConcediu(View v) {
        startActivityForResult(new Intent(this, ConcediuActivity.class), REQUEST_ECRAN);
    }

    // the close button of an activity row: the row's id is in its idTxt
    public void Inchide(View v) {
        // The button must sit exactly two levels below the row view; with any other nesting, the
        // lookup of idTxt finds no view or the wrong one.
        View rand = (View) v.getParent().getParent();
        String id = ((TextView) rand.findViewById(R.id.idTxt)).getText().toString();
        Calendar cal = Calendar.getInstance();
        String data = new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
        // Both strings come from the same instant; HH:mm pads the hour, so five past nine gives
        // 09:05.
        String ora = new SimpleDateFormat("HH:mm").format(cal.getTime());
        new DatabaseHelper(getApplicationContext()).InchideActivitate(id, data, ora);
        IncarcaListe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of a screen gives RESULT_CANCELED and leaves the lists as they were.
        if (resultCode == RESULT_OK) {
            IncarcaListe();
        }
    }
}
