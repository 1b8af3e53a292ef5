/*
 * Records the start of a vehicle trip sheet. A car spinner is filled from the local database, the
 * work-order field suggests matches from the database as the user types, and date and time pickers
 * write formatted text into the start fields. SaveFoaie reads all fields back, checks that none is
 * empty, and stores one row with the GPS position when one is available. It then returns RESULT_OK
 * and closes the screen.
 */
package ro.talvirix.pontajegnatia;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class MasinaActivity extends AppCompatActivity {

    private DatePicker dpResult;
    private Button btnChangeDate;
    private int year;
    private int month;
    private int day;
    static final int DATE_DIALOG_ID = 999;
    /**
     * Set to true by the work-order field's text watcher on any edit, including one that only
     * deletes. SaveFoaie does nothing at all while it is false, so the screen cannot be saved
     * until that field has been typed in.
     */
    private boolean save = false;

    /**
     * Queries getWonumberSearch with the typed text and collects the "wonumber" column of each
     * row. The cursor and helper are closed before returning, and an empty cursor gives an empty
     * list. It also paints the work-order field yellow as a side effect of each search.
     */
    private ArrayList<String> SearchWonumber(String search) {

        final AutoCompleteTextView txtWO = (AutoCompleteTextView) findViewById(R.id.textActivitate);
        ArrayList<String> lst = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());

        txtWO.setBackgroundColor(Color.parseColor("#FFF000"));

        Cursor cursor = db.getWonumberSearch(search);
        if (cursor.moveToFirst()) {
            do {
                String project = cursor.getString(cursor.getColumnIndex("wonumber"));

                // Removes every whitespace character, not just the ends, so a stored "WO 12 3" is
                // offered as "WO123".
                project =project.replaceAll("\\s+","");
                lst.add(project);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Log.d("listatTampita", lst.toString());

        return lst;
    }

    /**
     * Builds the spinner's car list from the "nr_masina" column of getMasini, removing all
     * whitespace from each entry. It closes the cursor and helper like SearchWonumber, and also
     * paints the spinner yellow.
     */
    private ArrayList<String> MasinDinDB() {

        final Spinner spMasina = (Spinner) findViewById(R.id.spMasina);
        ArrayList<String> lst = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());

        spMasina.setBackgroundColor(Color.parseColor("#FFF000"));

        Cursor cursor = db.getMasini();
        if (cursor.moveToFirst()) {
            do {
                String masina = cursor.getString(cursor.getColumnIndex("nr_masina"));

                masina =masina.replaceAll("\\s+","");
                lst.add(masina);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return lst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_masina);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow just finishes the activity, so leaving this way returns no result
        // code.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        final AutoCompleteTextView txtWO = (AutoCompleteTextView) findViewById(R.id.textActivitate);
        // With a threshold of 1, suggestions can appear after the first typed character.
        txtWO.setThreshold(1);
        txtWO.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Each keystroke runs a new database query with the whole current text and
                // installs a fresh adapter. The suggestion list is therefore rebuilt from the
                // database rather than filtered from an earlier list.
                ArrayAdapterContains myAdapter = new ArrayAdapterContains(MasinaActivity.this, android.R.layout.simple_list_item_1, SearchWonumber(txtWO.getText().toString()));

                save = true;

                txtWO.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        final EditText dateStart = (EditText) findViewById(R.id.dataStart);
        final EditText oraStart = (EditText) findViewById(R.id.oraStart);

        oraStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OraPickerShow(oraStart);
            }
        });

        dateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerShow(dateStart);
            }
        });








        Spinner spMasina = (Spinner) findViewById(R.id.spMasina);
        // The list is read once in onCreate, so cars added to the database while the screen is
        // open do not show until it is recreated.
        ArrayAdapter<String> adMasina = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, MasinDinDB());

        adMasina.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMasina.setAdapter(adMasina);


    }


    /**
     * Opens a date dialog preset to today and writes the chosen date into the given field as
     * day/month/year without zero padding.
     */
    public void DatePickerShow(final EditText date) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // DatePicker months count from 0, hence the +1; a January pick with
                        // monthOfYear 0 is written as month 1.
                        date.setText(dayOfMonth + "/"
                                + (monthOfYear + 1) + "/" + year);

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }


    /**
     * Opens a 24-hour time dialog preset to the current time and writes the pick into the given
     * field.
     */
    public void OraPickerShow(final EditText ora) {

        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(MasinaActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                // Only the minutes are zero-padded, so hour 7 and minute 5 become "7:05" and hour
                // 14 with minute 30 becomes "14:30".
                ora.setText( selectedHour + ":" + String.format("%02d", selectedMinute));
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }


    /**
     * Builds a GPSTracker on every call, even when the save flag is false and nothing else runs.
     */
    public void SaveFoaie(View v) {

        GPSTracker gps=new GPSTracker(getApplicationContext(),MasinaActivity.this);

        // These stay 0 when no location can be obtained, and such rows are stored with coordinates
        // 0,0.
        double latitude=0, longitude=0;

        if (save == true) {

            if (gps.canGetLocation()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }

            DatabaseHelper db;
            db = new DatabaseHelper(getApplicationContext());


            Spinner masi = (Spinner) findViewById(R.id.spMasina);
            Object selectedMasina = masi.getSelectedItem();
            // getSelectedItem gives null when the spinner has no items, which the check below then
            // rejects.
            String spText = selectedMasina != null ? selectedMasina.toString() : null;

            AutoCompleteTextView project = (AutoCompleteTextView) findViewById(R.id.textActivitate);
            String prj = project.getEditableText().toString();

            EditText edtiKmStart = (EditText) findViewById(R.id.edtiKmStart);
            String KmStart = edtiKmStart.getText().toString();

            EditText dateStart = (EditText) findViewById(R.id.dataStart);
            String dataStartStr = dateStart.getText().toString();

            EditText oraStart = (EditText) findViewById(R.id.oraStart);
            String oraStartStr = oraStart.getText().toString();



            // Each of the five values must be non-null, non-empty and not the literal text "null".
            // If any one fails, a toast is shown, nothing is stored, and the screen stays open.
            if(spText == null || spText.isEmpty() || spText.equals("null") || prj == null || prj.isEmpty() || prj.equals("null") || KmStart == null || KmStart.isEmpty() || KmStart.equals("null") || dataStartStr == null || dataStartStr.isEmpty() || dataStartStr.equals("null") || oraStartStr == null || oraStartStr.isEmpty() || oraStartStr.equals("null")){
                Toast.makeText(MasinaActivity.this, "Completeaza toate campurile", Toast.LENGTH_SHORT).show();
            }else {
                // The kilometre end and the arrival date and time are passed as null because only
                // the start is known here. The final 0 matches the status that SyncUpdateBC
                // changes to 1 once the row has been uploaded.
                db.addFoaieParcurs(spText, KmStart, null, dataStartStr, oraStartStr, null, null, prj, latitude, longitude, 0);

                Intent returnIntent = new Intent();

                // The empty intent carries no data; the caller only gets RESULT_OK.
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        }
    }
}
