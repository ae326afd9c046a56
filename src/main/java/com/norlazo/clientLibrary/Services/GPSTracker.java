/*
 * A started service that requests high-accuracy location fixes and rebroadcasts recent, accurate
 * ones as GPS_MOVEMENT intents carrying a CustLocation. Each start command calls
 * startLocationListener, which registers one fused-provider request at a one-second interval.
 * Later starts do nothing because locationRequest is already set. onDestroy unregisters the
 * callback and quits the thread created in onCreate. Binding is not supported.
 */
package com.norlazo.clientLibrary.Services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Modules.RequestModules.CustLocation;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class GPSTracker extends Service{
    private static final long REQUEST_INTERVAL = 1000;
    private static final double ACCURACY_LIMIT = 65.0; // this is in meters
    /**
     * Compared against nanoseconds, so 20,000,000 means a fix must be less than 20 ms old to be
     * sent.
     */
    private static long LOCATION_VALIDATION_DELTA = 20000000;
    private HandlerThread gpsRequestThread;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    String TAG = "GPSTracker";

    @Override
    public void onCreate() {
        super.onCreate();
        gpsRequestThread = new HandlerThread("GPS Thread");
        gpsRequestThread.start();
    }

    @Override
    public void onDestroy() {
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        }
        gpsRequestThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        startLocationListener();
        // The system will not recreate the service after killing it unless a new start request
        // arrives.
        return START_NOT_STICKY;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startLocationListener() {
        // Either fine or coarse permission is enough to continue. With neither, no request is
        // made, and a later start tries again because locationRequest stays null.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Prevents a second callback from being registered on repeated start commands.
        if (locationRequest != null)
            return;

        locationRequest = new LocationRequest();
        locationRequest.setInterval(REQUEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
        // The callback is kept in a field so onDestroy can remove it. With a null looper, results
        // arrive on the calling thread's looper.
        client.requestLocationUpdates(locationRequest, locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null){
                    return;
                }

                Log.d(TAG, "location request received callback");

                // Broadcast the first sufficiently accurate location
                for (Location location : locationResult.getLocations()) {
                    Log.d(TAG, location.toString());
                    // Fixes without an accuracy value, or with a radius above 65 m, are skipped.
                    if (location.hasAccuracy() && location.getAccuracy() <= ACCURACY_LIMIT){
                        long timeDelta = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos());
                        // Example: a fix with 30 m accuracy taken 5 ms before this check is
                        // broadcast and ends the loop, while one taken 50 ms earlier is skipped. A
                        // whole batch may therefore broadcast nothing.
                        if (timeDelta < LOCATION_VALIDATION_DELTA){
                            sendBroadcast(new Intent().setAction(Constatns.GPS_MOVEMENT).putExtra("className", "GPSTracker").putExtra("cust_location", new CustLocation(location)));
                            break;
                        }
                    }
                }
            }
        }, null);
    }
}
