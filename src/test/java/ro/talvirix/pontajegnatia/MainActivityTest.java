/*
 * One end-to-end Robolectric run through the app's main screen, against whatever Stub.porneste
 * starts before the class. The test logs in, lets MainActivity's scheduled alarms fire, and waits
 * for work orders, cars and the sync of a closed trip to show in the database or in Stub.log. Each
 * screen is opened by clicking the button with the given text and built from the intent
 * MainActivity started. It is then filled and saved, and its result is handed back, so each step
 * goes through the same paths a user's would.
 */
package ro.talvirix.pontajegnatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);

    @BeforeClass
    public static void pornesteServerul() throws Exception {
        Stub.porneste();
    }

    @AfterClass
    public static void opresteServerul() {
        Stub.opreste();
    }

    private static View buton(View radacina, String text) {
        ArrayList<View> gasite = new ArrayList<View>();
        // Only the first view whose text matches is used; no match makes get(0) throw and fails
        // the test.
        radacina.findViewsWithText(gasite, text, View.FIND_VIEWS_WITH_TEXT);
        return gasite.get(0);
    }

    private static void scrie(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void declanseazaAlarmele() throws Exception {
        AlarmManager alarme = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // MainActivity's onCreate schedules one alarm for each sync receiver, so any other count
        // fails here.
        assertEquals(2, shadowOf(alarme).getScheduledAlarms().size());
        for (ScheduledAlarm alarma : shadowOf(alarme).getScheduledAlarms()) {
            // Sending each PendingIntent delivers its broadcast as if the alarm had gone off.
            alarma.operation.send();
        }
    }

    // opens the screen that the button starts, lets fill and save it, and hands its result back
    private Activity deschide(MainActivity main, String text, Class<? extends Activity> ecran) {
        buton(main.getWindow().getDecorView(), text).performClick();
        IntentForResult deschis = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ecran.getName(), deschis.intent.getComponent().getClassName());
        // Building the screen from the started intent keeps any extras the main screen put on it.
        return Robolectric.buildActivity(ecran, deschis.intent).setup().get();
    }

    private static void intoarce(MainActivity main, Activity ecran) {
        // receiveResult calls MainActivity.onActivityResult with the screen's result, so RESULT_OK
        // makes it reload its lists.
        shadowOf(main).receiveResult(ecran.getIntent(), shadowOf(ecran).getResultCode(), shadowOf(ecran).getResultIntent());
    }

    @Test
    public void pornireaLeagaEcraneleListeleSiSincronizarea() throws Exception {
        // The device id set here is what the later log check expects to find after the sync.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tel-main");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View ecranPrincipal = main.getWindow().getDecorView();

        scrie(main, R.id.txtUsername, Stub.USER);
        scrie(main, R.id.txtPassword, Stub.PAROLA);
        // The click runs MainActivity.Login, which stores the credentials and starts
        // UpdateWOMasiniAsync.
        buton(ecranPrincipal, "Autentificare").performClick();
        buton(ecranPrincipal, "Notificari").performClick();
        SharedPreferences settings = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        assertEquals(Stub.PAROLA, settings.getString("Password", null));
        assertFalse(settings.getBoolean("firstTimeInstall", true));
        assertTrue(settings.getBoolean("Notificari", false));
        // Login is expected to bring three work orders into the database.
        Stub.asteapta(() -> db.getWoCount() == 3);

        declanseazaAlarmele();
        // The first alarm run is expected to bring two cars.
        Stub.asteapta(() -> db.getMasiniCount() == 2);

        // a trip shows in the list with its car, and its close button closes it
        Activity masina = deschide(main, "Masina", MasinaActivity.class);
        ((TextView) masina.findViewById(R.id.textActivitate)).setText("WO-2002");
        // No car is chosen, so the trip takes the spinner's first car, which the list row below
        // shows as B-10-EGN.
        scrie(masina, R.id.edtiKmStart, "1500");
        scrie(masina, R.id.dataStart, "17/12/2026");
        scrie(masina, R.id.oraStart, "9:30");
        ((MasinaActivity) masina).SaveFoaie(null);
        intoarce(main, masina);
        ListView foi = (ListView) main.findViewById(R.id.listFoi);
        assertEquals(1, foi.getAdapter().getCount());
        View rand = foi.getAdapter().getView(0, null, foi);
        assertEquals("B-10-EGN", ((TextView) rand.findViewById(R.id.txtNrAuto)).getText().toString());
        // This click runs MainActivity.Inchide, which closes the row by the id in its idTxt and
        // reloads the list.
        buton(rand, "Inchide").performClick();
        rand = foi.getAdapter().getView(0, null, foi);
        assertEquals(View.GONE, rand.findViewById(R.id.layoutInchide).getVisibility());

        // the alarms again: the closed trip goes to the server
        declanseazaAlarmele();
        // The sync counts as done once no unsynced trip is left.
        Stub.asteapta(() -> Stub.numar(db.getUnsyncedFoi()) == 0);
        assertTrue(Stub.log().contains("stocat tel-main"));

        deschide(main, "Administrativ", AdministrativeActivity.class);

        // a leave shows in the leave list, and a tap opens it for change
        Activity concediu = deschide(main, "Concediu", ConcediuActivity.class);
        scrie(concediu, R.id.dataStart, "20/12/2026");
        scrie(concediu, R.id.dataEnd, "24/12/2026");
        ((ConcediuActivity) concediu).Save(null);
        intoarce(main, concediu);
        ListView concedii = (ListView) main.findViewById(R.id.listConcedii);
        // Saving in the leave screen returned RESULT_OK, so the leave list now holds the new row.
        assertEquals(1, concedii.getAdapter().getCount());
        // A click on position 0 runs the listener set in onCreate, which opens the leave screen
        // with that row's id and dates.
        concedii.performItemClick(null, 0, 0);
        Intent schimbare = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ConcediuActivity.class.getName(), schimbare.getComponent().getClassName());
        assertEquals("1", schimbare.getStringExtra("_ID"));
        assertEquals("20/12/2026", schimbare.getStringExtra("dataStart"));
        assertEquals("24/12/2026", schimbare.getStringExtra("dataEnd"));
    }
}
