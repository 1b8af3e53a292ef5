/*
 * Background task that downloads the file at the first given address into the app's external files
 * directory. Back on the main thread, it opens that file with the package installer. setContext
 * must be called before execute, since both steps use that context. Any failure during the
 * download is logged and yields null, and then nothing is opened.
 */
package ro.talvirix.pontajegnatia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK at the given address into a file of the app and hands it to the package
 * installer.
 */
public class UpdateApp extends AsyncTask<String, Void, File> {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            // The fixed file name means each download overwrites the previous one.
            File apk = new File(context.getExternalFilesDir(null), "app-debug.apk");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return apk;
        } catch (Exception e) {
            Log.d("UpdateApp", e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        if (apk != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // NEW_TASK lets the install screen start even when the context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
