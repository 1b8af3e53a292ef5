package ro.talvirix.pontajegnatia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in (stubs/server) as `java` runs it, on a free port of 127.0.0.1, points
 * the app at it, and waits on the main looper for what the app's callbacks do.
 */
final class Stub {
    static final String USER = "ion";
    static final String PAROLA = "secret";
    static final byte[] APK = "APK-DE-TEST".getBytes(StandardCharsets.UTF_8);
    static Process proces;
    static File log;
    static String adresa;

    static void porneste() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        log = File.createTempFile("stub", ".log");
        File apk = File.createTempFile("app", ".apk");
        Files.write(apk.toPath(), APK);
        proces = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/PontajServer.java",
                String.valueOf(port), USER, PAROLA, "stubs/server/catalog.txt", apk.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        while (!log().contains("pe portul")) {
            Thread.sleep(50);
        }
        adresa = "http://127.0.0.1:" + port;
        System.setProperty("pontaj.server", adresa);
    }

    static void opreste() {
        proces.destroy();
        System.clearProperty("pontaj.server");
    }

    static String log() {
        try {
            return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // the phone's user, logged in, and its ANDROID_ID
    static void autentificat(Context context, String device) {
        context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("Username", USER).putString("Password", PAROLA)
                .putBoolean("firstTimeInstall", false).commit();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, device);
    }

    static void asteapta(BooleanSupplier conditie) throws InterruptedException {
        long pana = System.currentTimeMillis() + 30000;
        while (!conditie.getAsBoolean()) {
            if (System.currentTimeMillis() > pana) {
                throw new AssertionError("timp expirat; serverul a scris:\n" + (log == null ? "" : log()));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static int numar(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
