package ro.talvirix.pontajegnatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SincronizareTest {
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

    @After
    public void ceasulMasinii() {
        TimeZone.setDefault(null);
        System.setProperty("pontaj.server", Stub.adresa);
    }

    @Test
    public void administrativTrimiteLoculCuPozitia() throws Exception {
        Stub.autentificat(app, "tel-adm");
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.43);
        fix.setLongitude(26.1);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);

        AdministrativeActivity activity = Robolectric.buildActivity(AdministrativeActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.textViewWO)).setSelection(1);
        activity.Save(null);

        Stub.asteapta(() -> "Salvare cu succes".equals(ShadowToast.getTextOfLatestToast()));
        String stocat = Stub.log().split("stocat tel-adm ")[1].split("\n")[0];
        assertTrue(stocat, stocat.contains("\"wonumber\": \"Depozit\""));
        assertTrue(stocat, stocat.contains("\"lat\": \"44.43\"") && stocat.contains("\"long\": \"26.1\""));
    }

    @Test
    public void administrativFaraPozitieNuTrimiteSiEroareaSeArata() throws Exception {
        Stub.autentificat(app, "tel-adm-eroare");
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AdministrativeActivity activity = Robolectric.buildActivity(AdministrativeActivity.class).setup().get();

        activity.Save(null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Stub.log().contains("/tel-adm-eroare/"));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("Password", "gresita").commit();
        activity.Save(null);
        Stub.asteapta(() -> "Utilizator sau parola gresita.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sincronizareaTrimiteRandurileSiLeAduceInapoi() throws Exception {
        Stub.autentificat(app, "tel-sync");
        db.addFoaieParcurs("B-10-EGN", "100", null, "17/12/2026", "8:00", null, null, "WO-1001", 44.4, 26.1, 0);
        db.addConcediu("20/12/2026", "24/12/2026", "Medical", 0, null);
        db.addConcediu("27/12/2026", "28/12/2026", "De Odihna", 2, "5");

        new SyncUpdateBC().onReceive(app, new Intent());
        Stub.asteapta(() -> Stub.numar(db.getUnsyncedFoi()) == 0 && Stub.numar(db.getUnsyncedConcediu()) == 0);

        // a phone without rows gets them back from the server
        db.getWritableDatabase().execSQL("delete from FoiParcurs");
        db.getWritableDatabase().execSQL("delete from Concediu");
        new SyncUpdateBC().onReceive(app, new Intent());
        Stub.asteapta(() -> Stub.numar(db.getFoaie()) == 1 && Stub.numar(db.getConcediuCurent()) == 2);

        Cursor foaie = db.getFoaieById("1");
        assertTrue(foaie.moveToFirst());
        assertEquals("WO-1001", foaie.getString(foaie.getColumnIndex("project")));
        assertEquals("B-10-EGN", foaie.getString(foaie.getColumnIndex("nr_masina")));
        assertEquals("100", foaie.getString(foaie.getColumnIndex("kmStart")));
        assertNull(foaie.getString(foaie.getColumnIndex("oraSosire")));
        assertEquals(1, foaie.getInt(foaie.getColumnIndex("status")));
        Cursor concediu = db.getConcediuCurent();
        assertTrue(concediu.moveToFirst());
        assertEquals(5, concediu.getInt(concediu.getColumnIndex("id")));
        assertEquals("27/12/2026", concediu.getString(concediu.getColumnIndex("data_start")));
        assertEquals("De Odihna", concediu.getString(concediu.getColumnIndex("tip")));
        assertEquals(1, concediu.getInt(concediu.getColumnIndex("status")));
    }

    @Test
    public void unRandGresitDeLaServerNuStergeRandurileLocale() throws Exception {
        Stub.autentificat(app, "tel-rand-gresit");
        db.addFoaieParcurs("B-10-EGN", "100", null, "17/12/2026", "8:00", null, null, "WO-1001", 44.4, 26.1, 0);
        ContentValues faraPozitie = new ContentValues();
        faraPozitie.put("project", "WO-2002");
        faraPozitie.put("status", 0);
        db.getWritableDatabase().insert("FoiParcurs", null, faraPozitie);
        new SyncUpdateBC().onReceive(app, new Intent());
        Stub.asteapta(() -> Stub.numar(db.getUnsyncedFoi()) == 0);

        new SyncUpdateBC().onReceive(app, new Intent()); // the server sends back the row without lat
        Stub.asteapta(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error"));
        assertEquals(2, Stub.numar(db.getFoaie()));
    }

    @Test
    public void sincronizareaAduceWONoiSiActualizarea() throws Exception {
        Stub.autentificat(app, "tel-wo");
        db.addwonumber("WO-1001", 0, "1");

        new SyncUpdateBC().onReceive(app, new Intent());
        Stub.asteapta(() -> db.getWoCount() == 3 && shadowOf(app).peekNextStartedActivity() != null);

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(Stub.APK, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void faraPrimaInstalareSincronizareaNuPorneste() throws Exception {
        Stub.autentificat(app, "tel-nou");
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().remove("firstTimeInstall").commit();
        db.addConcediu("20/12/2026", "24/12/2026", "Medical", 0, null);
        new SyncUpdateBC().onReceive(app, new Intent());
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("firstTimeInstall", true).commit();
        new SyncUpdateBC().onReceive(app, new Intent());

        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Stub.log().contains("/tel-nou/"));
        assertEquals(1, Stub.numar(db.getUnsyncedConcediu()));
    }

    @Test
    public void parolaGresitaArataMesajulServerului() throws Exception {
        Stub.autentificat(app, "tel-parola");
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("Password", "gresita").commit();
        db.addConcediu("20/12/2026", "24/12/2026", "Medical", 0, null);

        new SyncUpdateBC().onReceive(app, new Intent());

        Stub.asteapta(() -> "Utilizator sau parola gresita.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Stub.numar(db.getUnsyncedConcediu()));
    }

    @Test
    public void notificareaDoarInProgramFaraActivitateSiConcediu() throws Exception {
        Stub.autentificat(app, "tel-notif");
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("Notificari", true).commit();
        db.addConcediu("01/01/2026", "02/01/2026", "Medical", 0, null); // a leave that has ended

        ceasulLa(6, 12); // a Wednesday at 12:00
        new SyncUpdateBC().onReceive(app, new Intent());
        Intent serviciu = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), serviciu.getComponent().getClassName());
        assertEquals("Selectati o activitate.", serviciu.getStringExtra("intntdata"));

        ceasulLa(6, 20); // after 17:30
        new SyncUpdateBC().onReceive(app, new Intent());
        ceasulLa(2, 12); // a Saturday
        new SyncUpdateBC().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());

        ceasulLa(6, 12);
        db.addConcediu("01/01/2026", "31/12/2099", "Medical", 1, null);
        new SyncUpdateBC().onReceive(app, new Intent());
        db.getWritableDatabase().execSQL("delete from Concediu");
        db.addProjectFaraMasina("17/12/2026", "9:00", "WO-1001", 0.0, 0.0, 1);
        new SyncUpdateBC().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    // moves the JVM's time zone so that now is the given day (days after a Thursday) and hour
    private static void ceasulLa(int zileDupaJoi, int ora) {
        long acum = System.currentTimeMillis();
        long zi = acum / 86400000L;
        long zile = ((zileDupaJoi - zi % 7) % 7 + 10) % 7 - 3;
        long tinta = (zi + zile) * 86400000L + ora * 3600000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (tinta - acum), "Test"));
    }

    @Test
    public void catalogulSeReincarcaCandServerulSpune() throws Exception {
        Stub.autentificat(app, "tel-catalog");
        db.addwonumber("VECHI", 0, "99");
        db.addMasini("B-99-OLD", "1");

        new SyncUpdateWOCar().onReceive(app, new Intent());

        Stub.asteapta(() -> db.getMasiniCount() == 2 && db.getWoCount() == 3 && db.getWoLastId() == 3);
        Cursor masini = db.getMasini();
        assertTrue(masini.moveToFirst());
        assertEquals("B-10-EGN", masini.getString(masini.getColumnIndex("nr_masina")));
    }

    @Test
    public void catalogulRamaneCandListaNouaNuSoseste() throws Exception {
        Stub.autentificat(app, "tel-catalog-eroare");
        db.addwonumber("VECHI", 0, "99");
        db.addMasini("B-99-OLD", "1");

        new SyncUpdateWOCar().onReceive(app, new Intent());
        System.setProperty("pontaj.server", Stub.adresa + "/nu"); // the lists' downloads get 404
        Stub.asteapta(() -> Stub.log().contains("/nu/woAllList/") && Stub.log().contains("/nu/masiniSearch/")
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(1, db.getWoCount());
        assertEquals(1, db.getMasiniCount());
    }

    @Test
    public void woNoiPesteUltimulIdLocal() throws Exception {
        Stub.autentificat(app, "tel-async");
        db.addwonumber("WO-1001", 0, "1");
        AdministrativeActivity activity = Robolectric.buildActivity(AdministrativeActivity.class).setup().get();

        new UpdateWOMasiniAsync(activity).execute();

        Stub.asteapta(() -> db.getWoCount() == 3);
        Cursor wo = db.getWonumber();
        assertTrue(wo.moveToLast());
        assertEquals("EGN-3003", wo.getString(wo.getColumnIndex("wonumber")));
    }
}
