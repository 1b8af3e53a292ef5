/*
 * Robolectric tests that drive DatabaseHelper through its public calls and check the rows it
 * returns. They cover how trips and activities close and which rows the delete calls keep, how
 * work orders are searched, updated and counted, and when a leave counts as current.
 */
package ro.talvirix.pontajegnatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * Robolectric builds a new application for each test, so each test starts from its own
     * database and the first row added gets id 1.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private String coloana(Cursor cursor, String nume) {
        // Fails the test on an empty cursor, reads only the first row, and closes the cursor.
        assertTrue(cursor.moveToFirst());
        String valoare = cursor.getString(cursor.getColumnIndex(nume));
        cursor.close();
        return valoare;
    }

    @Test
    public void activitatileSeInchidSiDoarCeleSincronizateSeSterg() {
        db.addFoaieParcurs("B-10-EGN", "100", null, "17/12/2026", "8:00", null, null, "WO-1001", 0.0, 0.0, 1);
        db.addProjectFaraMasina("17/12/2026", "10:00", "WO-2002", 0.0, 0.0, 1);
        // Adding the second activity is expected to close the open one, with its arrival set to
        // the new start time of 10:00.
        assertEquals("10:00", coloana(db.getFoaieById("1"), "oraSosire"));
        assertEquals("1", coloana(db.getFoaieById("1"), "status"));
        assertTrue(db.ActivitatiDeschise());

        db.InchideActivitate("2", "17/12/2026", "12:00");
        assertFalse(db.ActivitatiDeschise());
        assertEquals("2", coloana(db.getUnsyncedFoi(), "id"));

        db.deleteAllPontaj();
        // Of the two closed rows only one survives deleteAllPontaj, and getLast points at row 2.
        assertEquals(1, Stub.numar(db.getFoaie()));
        assertEquals("2", coloana(db.getLast(), "id"));
        db.addFoaieParcurs("B-10-EGN", "200", null, "17/12/2026", "14:00", null, null, "WO-1001", 0.0, 0.0, 0);
        // A new trip must not rewrite the arrival of a row that is already closed.
        assertEquals("12:00", coloana(db.getFoaieById("2"), "oraSosire"));
    }

    @Test
    public void lucrarileSeCautaInTextSiPastreazaIdul() {
        for (int i = 1; i <= 7; i++) {
            db.addwonumber("WO-" + i, 0, String.valueOf(i));
        }
        db.addwonumber("ALTUL", 0, "8");
        db.addwonumber("DUBLU", 0, "3");
        Cursor gasite = db.getWonumberSearch("o-");
        // Lower-case o- matches the upper-case names, and five of the seven matches come back,
        // with WO-7 first. DUBLU reused id 3, so it was not stored.
        assertEquals(5, gasite.getCount());
        assertEquals("WO-7", coloana(gasite, "wonumber"));
        assertEquals(0, Stub.numar(db.getWonumberSearch("DUBLU")));

        db.addwonumberUpdate("NOU", "3");
        assertEquals("NOU", coloana(db.getWonumberSearch("NOU"), "wonumber"));
        // Seven WO rows plus ALTUL make 8; renaming id 3 to NOU adds no row.
        assertEquals(8, db.getWoCount());
        assertEquals(8, db.getWoLastId());
        db.deleteAllWO();
        assertEquals(0, db.getWoLastId());
    }

    @Test
    public void concediulRuleazaPanaInZiuaDeFinal() {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        String azi = df.format(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        db.addConcediu("01/12/2026", df.format(cal.getTime()), "Medical", 2, null);
        assertTrue(db.InConcediu());
        assertFalse(db.ConcNesicronizate());
        // A leave with status 2 is expected to count among the unsynced leaves but not for
        // ConcNesicronizate.
        assertEquals(1, Stub.numar(db.getUnsyncedConcediu()));

        db.addConcediu("01/12/2026", azi, "Medical", 1, null);
        // After a leave that ends today is added, InConcediu is expected to report false.
        assertFalse(db.InConcediu());
        db.deleteAllConcedii();
        assertEquals(1, Stub.numar(db.getConcediuCurent()));
    }
}
