/*
 * Creates or edits a leave request in the local database. onCreate wires both date fields to a
 * date picker and pre-fills them, and the record id, from the launching Intent's extras. Save
 * checks the inputs, passes them to DatabaseHelper.addConcediu, returns RESULT_OK to the caller
 * and finishes. An _ID extra marks an edit, which sets status 2 and skips the start-date check
 * that a new leave must pass.
 */
package ro.talvirix.pontajegnatia;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConcediuActivity extends AppCompatActivity {
    /**
     * Holds the _ID extra, or null for a new leave; it is set once in onCreate and read by Save.
     */
    private String id;
    private String dataStart;
    private String dataEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concediu);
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
        final EditText dateStart = (EditText) findViewById(R.id.dataStart);
        dateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerShow(dateStart);
            }
        });

        final EditText dateStop = (EditText) findViewById(R.id.dataEnd);
        dateStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerShow(dateStop);
            }
        });


        List<String> tipuri = new ArrayList<String>();
        tipuri.add("De Odihna");
        tipuri.add("Medical");
        this.id = getIntent().getStringExtra("_ID");
        this.dataStart = getIntent().getStringExtra("dataStart");
        this.dataEnd = getIntent().getStringExtra("dataEnd");

        // A missing extra is null, and TextView treats null text as empty, so a new leave starts
        // with blank date fields.
        dateStart.setText(this.dataStart);
        dateStop.setText(this.dataEnd);

        Spinner spTip = (Spinner) findViewById(R.id.spTipConcediu);
        ArrayAdapter<String> adTip = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, tipuri);
        adTip.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTip.setAdapter(adTip);
    }

    /**
     * The picker always opens on today's date, whatever text the field already holds.
     */
    public void DatePickerShow(final EditText date){
        // Calendario
        Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final  int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1; the text is
                        // day/month/year without zero padding, so day 5 of picker month 2 in year
                        // Y becomes 5/3/Y.
                        date.setText(dayOfMonth + "/"
                                + (monthOfYear + 1) + "/" + year);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    public void Save(View v) {
        boolean refuzat=false;
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        EditText dateStart = (EditText) findViewById(R.id.dataStart);
        String dateStTxt = dateStart.getText().toString();

        EditText dateStop = (EditText) findViewById(R.id.dataEnd);
        String dateEndTxt = dateStop.getText().toString();

        Spinner sp = (Spinner) findViewById(R.id.spTipConcediu);
        String spText = sp.getSelectedItem().toString();
        int status;
        // Status is 2 for an edit of an existing id and 0 for a new leave; addConcediu receives
        // both the status and the id.
        if(id != null){
            status = 2;
        }else{
            status = 0;
        }

        // Save only when every field is filled and a new leave's start date is not already in a leave
        refuzat |= TextUtils.isEmpty(dateStTxt);
        refuzat |= TextUtils.isEmpty(dateEndTxt);
        refuzat |= TextUtils.isEmpty(spText);
        // Because of the short-circuit, the database lookup runs only for a new leave whose three
        // fields are all filled.
        refuzat = refuzat || (id == null && db.DataDinConcediu(dateStTxt));

        if(!refuzat) {
            db.addConcediu(dateStTxt, dateEndTxt, spText, status, id);
            // The caller gets RESULT_OK with an empty Intent and can react to it in
            // onActivityResult.
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }else{
            // The same message covers both refusal causes, an empty field and a start date that
            // falls inside an existing leave.
            Toast.makeText(getApplicationContext(),"Completeaza toate campurile",Toast.LENGTH_LONG).show();
        }

    }




}
