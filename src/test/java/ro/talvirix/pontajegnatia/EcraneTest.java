package ro.talvirix.pontajegnatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EcraneTest {
    @Test
    public void concediuNouSeSalveazaCuStatus0() {
        ConcediuActivity activity = Robolectric.buildActivity(ConcediuActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.dataStart)).setText("20/12/2026");
        ((EditText) activity.findViewById(R.id.dataEnd)).setText("24/12/2026");
        activity.Save(null);

        assertTrue(activity.isFinishing());
        Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getConcediuCurent();
        assertTrue(c.moveToFirst());
        assertEquals("20/12/2026", c.getString(c.getColumnIndex("data_start")));
        assertEquals("De Odihna", c.getString(c.getColumnIndex("tip")));
        assertEquals(0, c.getInt(c.getColumnIndex("status")));
    }
}
