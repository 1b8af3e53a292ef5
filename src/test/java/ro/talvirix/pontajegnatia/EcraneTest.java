/*
 * Robolectric tests of single screens and adapters. They fill the form fields directly, call the
 * save handlers with a null view, and read the outcome from whether the activity finishes, its
 * result code, the latest toast and the rows in the database. The list adapters are checked by
 * asking them for row views. SyncService is checked by starting it with an intent and reading the
 * notification it posts.
 */
package ro.talvirix.pontajegnatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EcraneTest {
    /**
     * Rows are added through this helper before an activity is built, so the screen sees them when
     * it loads.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Sets an EditText on the screen as typing would, without going through the keyboard.
     */
    private static void scrie(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void concediuNouSeSalveazaCuStatus0() {
        db.addConcediu("28/12/2026", "3/1/2027", "Medical", 1, null);
        ConcediuActivity activity = Robolectric.buildActivity(ConcediuActivity.class).setup().get();
        scrie(activity, R.id.dataStart, "30/12/2026"); // inside the leave above
        scrie(activity, R.id.dataEnd, "31/12/2026");
        // Save is expected to refuse an overlapping leave and keep the screen open.
        activity.Save(null);
        assertFalse(activity.isFinishing());

        scrie(activity, R.id.dataStart, "20/12/2026");
        scrie(activity, R.id.dataEnd, "24/12/2026");
        // These dates lie before the stored leave, so this save goes through.
        activity.Save(null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Cursor c = db.getConcediuCurent();
        assertTrue(c.moveToFirst());
        assertEquals("20/12/2026", c.getString(c.getColumnIndex("data_start")));
        assertEquals("24/12/2026", c.getString(c.getColumnIndex("data_end")));
        // The leave type was never chosen, so the first choice, De Odihna, is expected; a new
        // leave is stored with status 0.
        assertEquals("De Odihna", c.getString(c.getColumnIndex("tip")));
        assertEquals(0, c.getInt(c.getColumnIndex("status")));
    }

    @Test
    public void concediuSchimbatPrimesteStatus2SiCampGolArataMesaj() {
        db.addConcediu("20/12/2026", "24/12/2026", "Medical", 1, null);
        // The extras mirror those MainActivity puts on a tapped leave row, so the screen opens in
        // change mode for row 1.
        Intent schimbare = new Intent().putExtra("_ID", "1").putExtra("dataStart", "20/12/2026")
                .putExtra("dataEnd", "24/12/2026");
        ConcediuActivity activity = Robolectric.buildActivity(ConcediuActivity.class, schimbare).setup().get();
        // The screen is expected to copy the extras into its fields.
        assertEquals("20/12/2026", ((EditText) activity.findViewById(R.id.dataStart)).getText().toString());

        scrie(activity, R.id.dataStart, "");
        // An empty field must show the toast and keep the screen open.
        activity.Save(null);
        assertFalse(activity.isFinishing());
        assertEquals("Completeaza toate campurile", ShadowToast.getTextOfLatestToast());

        scrie(activity, R.id.dataStart, "21/12/2026");
        scrie(activity, R.id.dataEnd, "27/12/2026");
        activity.Save(null);
        // Saving in change mode updates row 1 instead of adding a row, and marks it with status 2.
        assertEquals(1, Stub.numar(db.getConcediuCurent()));
        Cursor c = db.getConcediuCurent();
        assertTrue(c.moveToFirst());
        assertEquals("27/12/2026", c.getString(c.getColumnIndex("data_end")));
        assertEquals(2, c.getInt(c.getColumnIndex("status")));
    }

    @Test
    public void masinaSugereazaWODupaMijlocSiInchideRandulAnterior() throws Exception {
        db.addMasini("B-10-EGN", "1");
        db.addMasini("B-20-EGN", "2");
        db.addwonumber("WO-1001", 0, "1");
        db.addwonumber("WO-2002", 0, "2");
        // An open trip with id 1, so saving a new one below has to close it.
        db.addFoaieParcurs("B-10-EGN", "100", null, "17/12/2026", "8:00", null, null, "WO-1001", 0.0, 0.0, 1);
        MasinaActivity activity = Robolectric.buildActivity(MasinaActivity.class).setup().get();

        Spinner masini = (Spinner) activity.findViewById(R.id.spMasina);
        // Both cars added above reach the spinner.
        assertEquals(2, masini.getAdapter().getCount());
        AutoCompleteTextView wo = (AutoCompleteTextView) activity.findViewById(R.id.textActivitate);
        wo.setText("200");
        ListAdapter sugestii = wo.getAdapter();
        // Starts at -1 so the wait below can tell an unfinished filter from one that found
        // nothing. The anonymous listener can only change a final holder such as this one.
        AtomicInteger gasite = new AtomicInteger(-1);
        ((Filterable) sugestii).getFilter().filter("200", new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                gasite.set(count);
            }
        });
        // Filtering runs off the calling thread, so the assertions wait for the listener.
        Stub.asteapta(() -> gasite.get() >= 0);
        assertEquals(1, gasite.get());
        // 200 sits in the middle of WO-2002, so only a contains match finds it; a prefix match
        // would find nothing.
        assertEquals("WO-2002", sugestii.getItem(0));

        wo.setText((String) sugestii.getItem(0)); // the suggestion is picked
        activity.SaveFoaie(null);
        // Km and the start date and time are still empty, so the save is expected to be refused.
        assertEquals("Completeaza toate campurile", ShadowToast.getTextOfLatestToast());

        // Position 1 is B-20-EGN, the second car added.
        masini.setSelection(1);
        scrie(activity, R.id.edtiKmStart, "1500");
        scrie(activity, R.id.dataStart, "17/12/2026");
        scrie(activity, R.id.oraStart, "9:30");
        activity.SaveFoaie(null);

        // The new trip is row 2. The earlier open trip gets the new start date and time as its
        // arrival, with status 0.
        assertTrue(activity.isFinishing());
        Cursor nou = db.getFoaieById("2");
        assertTrue(nou.moveToFirst());
        assertEquals("B-20-EGN", nou.getString(nou.getColumnIndex("nr_masina")));
        assertEquals("WO-2002", nou.getString(nou.getColumnIndex("project")));
        assertEquals("1500", nou.getString(nou.getColumnIndex("kmStart")));
        Cursor vechi = db.getFoaieById("1");
        assertTrue(vechi.moveToFirst());
        assertEquals("17/12/2026", vechi.getString(vechi.getColumnIndex("dataSosire")));
        assertEquals("9:30", vechi.getString(vechi.getColumnIndex("oraSosire")));
        assertEquals(0, vechi.getInt(vechi.getColumnIndex("status")));
    }

    @Test
    public void administrativArataCeleTreiLocuri() {
        AdministrativeActivity activity = Robolectric.buildActivity(AdministrativeActivity.class).setup().get();
        Spinner locuri = (Spinner) activity.findViewById(R.id.textViewWO);
        ArrayList<Object> vazute = new ArrayList<Object>();
        for (int i = 0; i < locuri.getAdapter().getCount(); i++) {
            vazute.add(locuri.getAdapter().getItem(i));
        }
        // The place spinner is expected to offer exactly these three entries, in this order.
        assertEquals(Arrays.asList("Birou", "Depozit", "Altele"), vazute);
    }

    @Test
    public void listeleArataPartileRandurilor() {
        // Any set-up activity can serve as the context the adapters inflate their rows with.
        Activity activity = Robolectric.buildActivity(AdministrativeActivity.class).setup().get();
        HashMap<String, String> deschis = new HashMap<String, String>();
        deschis.put(ListViewAdapters.ID, "7");
        deschis.put(ListViewAdapters.FIRST_COLUMN, "WO-1001");
        deschis.put(ListViewAdapters.THIRD_COLUMN, "17/12/2026");
        deschis.put(ListViewAdapters.SECOND_COLUMN, "8:00");
        deschis.put(ListViewAdapters.NR_AUTO, "B-10-EGN");
        HashMap<String, String> inchis = new HashMap<String, String>(deschis);
        inchis.remove(ListViewAdapters.NR_AUTO);
        inchis.put(ListViewAdapters.SIX_COLUMN, "9:30");
        // The second map has an arrival time and no car number, so it stands for a closed activity
        // without a car.
        ListViewAdapters foi = new ListViewAdapters(activity, new ArrayList<HashMap<String, String>>(Arrays.asList(deschis, inchis)));

        View rand = foi.getView(0, null, null);
        assertEquals("7", ((TextView) rand.findViewById(R.id.idTxt)).getText().toString());
        // The departure cell joins the date and time with one space.
        assertEquals("17/12/2026 8:00", ((TextView) rand.findViewById(R.id.oraPlecare)).getText().toString());
        assertEquals("B-10-EGN", ((TextView) rand.findViewById(R.id.txtNrAuto)).getText().toString());
        assertEquals(View.VISIBLE, rand.findViewById(R.id.layoutNrAuto).getVisibility());
        assertEquals(View.VISIBLE, rand.findViewById(R.id.layoutInchide).getVisibility());
        // Passing the first row view back as the recycled view checks that the adapter hides both
        // parts again instead of keeping their earlier visibility.
        rand = foi.getView(1, rand, null);
        assertEquals(View.GONE, rand.findViewById(R.id.layoutNrAuto).getVisibility());
        assertEquals(View.GONE, rand.findViewById(R.id.layoutInchide).getVisibility());

        HashMap<String, String> concediu = new HashMap<String, String>();
        concediu.put(ListViewAdapterConcediu.ID, "3");
        concediu.put(ListViewAdapterConcediu.DATA_INCEPUT, "20/12/2026");
        concediu.put(ListViewAdapterConcediu.DATA_END, "24/12/2026");
        concediu.put(ListViewAdapterConcediu.TIP, "Medical");
        concediu.put(ListViewAdapterConcediu.STATUS, "0");
        View randConcediu = new ListViewAdapterConcediu(activity, new ArrayList<HashMap<String, String>>(Arrays.asList(concediu)))
                .getView(0, null, null);
        assertEquals("20/12/2026", ((TextView) randConcediu.findViewById(R.id.txtDataInceput)).getText().toString());
        assertEquals("24/12/2026", ((TextView) randConcediu.findViewById(R.id.txtDataEnd)).getText().toString());
        assertEquals("Medical", ((TextView) randConcediu.findViewById(R.id.txtTip)).getText().toString());
        // The leave row shows the status as stored, here 0.
        assertEquals("0", ((TextView) randConcediu.findViewById(R.id.statusTxt)).getText().toString());
    }

    @Test
    public void serviciulArataNotificarea() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class)
                .putExtra("intntdata", "Selectati o activitate.");
        // startCommand with flags 0 and start id 1 runs onStartCommand once.
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificare = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Selectati o activitate.", shadowOf(notificare).getContentText());
    }
}
