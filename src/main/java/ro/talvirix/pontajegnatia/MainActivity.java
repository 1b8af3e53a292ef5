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
    static final int REQUEST_ECRAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences settings = getSharedPreferences("UserInfo", 0);
        EditText user = (EditText) findViewById(R.id.txtUsername);
        user.setText(settings.getString("Username", ""));
        CheckBox notificari = (CheckBox) findViewById(R.id.chkNotificari);
        notificari.setChecked(settings.getBoolean("Notificari", false));

        ListView listConcedii = (ListView) findViewById(R.id.listConcedii);
        listConcedii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
                Intent intent = new Intent(MainActivity.this, ConcediuActivity.class);
                intent.putExtra("_ID", map.get(ListViewAdapterConcediu.ID));
                intent.putExtra("dataStart", map.get(ListViewAdapterConcediu.DATA_INCEPUT));
                intent.putExtra("dataEnd", map.get(ListViewAdapterConcediu.DATA_END));
                startActivityForResult(intent, REQUEST_ECRAN);
            }
        });

        IncarcaListe();
        Programeaza(SyncUpdateBC.class, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        Programeaza(SyncUpdateWOCar.class, AlarmManager.INTERVAL_HOUR);
    }

    private void Programeaza(Class<?> receiver, long interval) {
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this, receiver), PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pi);
    }

    private void IncarcaListe() {
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());

        ArrayList<HashMap<String, String>> foi = new ArrayList<HashMap<String, String>>();
        Cursor cursor = db.getFoaie();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(ListViewAdapters.ID, cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_ID)));
                map.put(ListViewAdapters.FIRST_COLUMN, cursor.getString(cursor.getColumnIndex(DatabaseHelper.PROJECT)));
                map.put(ListViewAdapters.THIRD_COLUMN, cursor.getString(cursor.getColumnIndex(DatabaseHelper.DATA_PLECARE)));
                map.put(ListViewAdapters.SECOND_COLUMN, cursor.getString(cursor.getColumnIndex(DatabaseHelper.ORA_PLECARE)));
                map.put(ListViewAdapters.FIVE_COLUMN, cursor.getString(cursor.getColumnIndex(DatabaseHelper.DATA_SOSIRE)));
                map.put(ListViewAdapters.SIX_COLUMN, cursor.getString(cursor.getColumnIndex(DatabaseHelper.ORA_SOSIRE)));
                map.put(ListViewAdapters.NR_AUTO, cursor.getString(cursor.getColumnIndex(DatabaseHelper.NR_MASINA)));
                map.put("status", cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_STATUS)));
                foi.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        ListView listFoi = (ListView) findViewById(R.id.listFoi);
        listFoi.setAdapter(new ListViewAdapters(this, foi));

        ArrayList<HashMap<String, String>> concedii = new ArrayList<HashMap<String, String>>();
        Cursor cursorConcediu = db.getConcediuCurent();
        if (cursorConcediu.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(ListViewAdapterConcediu.ID, cursorConcediu.getString(cursorConcediu.getColumnIndex(DatabaseHelper.CONCEDIU_ID)));
                map.put(ListViewAdapterConcediu.DATA_INCEPUT, cursorConcediu.getString(cursorConcediu.getColumnIndex(DatabaseHelper.DATA_CONCEDIU_START)));
                map.put(ListViewAdapterConcediu.DATA_END, cursorConcediu.getString(cursorConcediu.getColumnIndex(DatabaseHelper.DATA_CONCEDIU_END)));
                map.put(ListViewAdapterConcediu.TIP, cursorConcediu.getString(cursorConcediu.getColumnIndex(DatabaseHelper.CONCEDIU_TIP)));
                map.put(ListViewAdapterConcediu.STATUS, cursorConcediu.getString(cursorConcediu.getColumnIndex(DatabaseHelper.SYNC_CONCEDIU)));
                concedii.add(map);
            } while (cursorConcediu.moveToNext());
        }
        cursorConcediu.close();
        ListView listConcedii = (ListView) findViewById(R.id.listConcedii);
        listConcedii.setAdapter(new ListViewAdapterConcediu(this, concedii));
    }

    public void Login(View v) {
        EditText user = (EditText) findViewById(R.id.txtUsername);
        EditText pass = (EditText) findViewById(R.id.txtPassword);
        SharedPreferences.Editor editor = getSharedPreferences("UserInfo", 0).edit();
        editor.putString("Username", user.getText().toString());
        editor.putString("Password", pass.getText().toString());
        editor.putBoolean("firstTimeInstall", false);
        editor.commit();
        new UpdateWOMasiniAsync(this).execute();
    }

    public void Notificari(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("UserInfo", 0).edit();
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
        View rand = (View) v.getParent().getParent();
        String id = ((TextView) rand.findViewById(R.id.idTxt)).getText().toString();
        Calendar cal = Calendar.getInstance();
        String data = new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
        String ora = new SimpleDateFormat("HH:mm").format(cal.getTime());
        new DatabaseHelper(getApplicationContext()).InchideActivitate(id, data, ora);
        IncarcaListe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            IncarcaListe();
        }
    }
}
