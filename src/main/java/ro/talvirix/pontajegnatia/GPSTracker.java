/*
 * Looks up a position once, when the tracker is built. With location permission it asks
 * LocationManager for the last known position of GPS and then of the network provider, and stops
 * at the first non-null one. When an enabled provider has no stored position it also requests a
 * single update, which may later arrive in onLocationChanged and overwrite the field the getters
 * read. Without permission it only asks the activity to request it.
 */
package ro.talvirix.pontajegnatia;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * The device's position from LocationManager, GPS first, then the network provider.
 */
public class GPSTracker implements LocationListener {
    private final Context mContext;
    private final Activity activity;
    /**
     * Becomes true as soon as any provider is enabled, even if no position is found, so it does
     * not promise that the getters have one.
     */
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context, Activity activity) {
        this.mContext = context;
        this.activity = activity;
        getLocation();
    }

    private void getLocation() {
        // getLocation runs only from the constructor, so after the user grants the permission a
        // new GPSTracker is needed to get a position.
        if (ContextCompat.checkSelfPermission(mContext, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] {permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                // Example: GPS is enabled but has no stored position, and the network provider has
                // one. A single GPS update is requested, then the network position is kept and the
                // loop returns.
                location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return;
                }
                // With a null looper the callback runs on the calling thread's looper, so the
                // tracker should be built on a thread that has one, such as the main thread.
                locationManager.requestSingleUpdate(provider, this, null);
            }
        }
        Log.d("GPSTracker", "fara pozitie");
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Without a position both getters return 0, which callers cannot tell apart from a real
        // coordinate.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle("Localizare")
                .setMessage("Localizarea nu este pornita. Deschideti setarile?")
                .setPositiveButton("Setari", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Anuleaza", null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
