/*
 * Turns the text in the extra intntdata into a notification on channel pontaj, then stops itself.
 * A start without that text posts nothing.
 */
package ro.talvirix.pontajegnatia;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Shows the text that SyncUpdateBC sends in the extra "intntdata" as a notification.
 */
public class SyncService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String text = intent != null ? intent.getStringExtra("intntdata") : null;
        if (text != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "pontaj")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1 makes each new message replace the previous notification instead of
            // adding another.
            manager.notify(1, builder.build());
        }
        stopSelf(startId);
        // Not sticky: if the system kills the service, it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
