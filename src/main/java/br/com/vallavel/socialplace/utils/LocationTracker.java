/*
 * Drives location delivery for one screen: connect checks the permission, then whether location
 * can be used, then registers listeners for GPS and network and posts the newest last-known fix;
 * each later fix goes straight to the callback on the main looper. When a check fails it either
 * asks once per process (permission request or settings dialog, only if ask is set) or posts
 * (0,0). The activity must forward its result callbacks to the static helpers, which call connect
 * again to re-run the checks. The static flags and the callback-keyed map are shared by every
 * tracker in the process, and disconnect must be called to stop updates.
 */
package br.com.vallavel.socialplace.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import br.com.vallavel.socialplace.app.Constants;
import br.com.vallavel.socialplace.interfaces.OnLocationGivenCallback;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the last known and then each updated GPS/network fix to the callback while connected and
 * enabled. When location can't be had (permission denied, location off) it sends (0,0). The
 * static helpers accept a null tracker.
 */
public class LocationTracker {

    /**
     * Request code for the permission dialog; onRequestResult reacts only to this code, so other
     * permission results are ignored.
     */
    private static final int REQUEST_PERMISSION = 3166;
    /**
     * Passed to requestLocationUpdates as the minimum time (5 s) and distance (10 m) between
     * updates for each provider.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10;

    // The permission and the settings dialog are asked at most once per run, so screens that
    // reconnect on every resume don't loop on the request.
    private static boolean permissionAsked;
    private static boolean settingsAsked;
    // One connected tracker per callback: a screen that makes a new tracker drops the old one.
    private static final Map<OnLocationGivenCallback, LocationTracker> connected = new HashMap<>();

    private final Activity activity;
    private final boolean ask;
    private final OnLocationGivenCallback callback;
    /**
     * Checked by connect and by the listener; switching it off mutes later fixes but does not
     * unregister the listener, which stays until disconnect.
     */
    private boolean enabled;
    /**
     * True from registering listeners until disconnect; it stops connect from registering twice
     * and lets disconnect skip removeUpdates when nothing was registered.
     */
    private boolean listening;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!enabled) return;
            // Runs on the main looper, as passed to requestLocationUpdates.
            callback.onLocationGiven(location.getLatitude(), location.getLongitude());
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
    };

    /**
     * @param ask whether the permission request and the "turn on location" dialog may be shown
     */
    public LocationTracker(Activity activity, boolean enabled, boolean ask, OnLocationGivenCallback callback) {
        this.activity = activity;
        this.enabled = enabled;
        this.ask = ask;
        this.callback = callback;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static boolean isEnabled(LocationTracker tracker) {
        return tracker != null && tracker.enabled;
    }

    public static void setEnabled(LocationTracker tracker, boolean enabled) {
        // Only flips the flag: it neither connects nor disconnects, so after enabling the caller
        // still has to call connect.
        if (tracker != null) tracker.enabled = enabled;
    }

    public static void connect(LocationTracker tracker) {
        if (tracker != null) tracker.connect();
    }

    public static void disconnect(LocationTracker tracker) {
        if (tracker != null) tracker.disconnect();
    }

    /**
     * Back from the location settings: tries again.
     */
    public static void onActivityResult(LocationTracker tracker, int requestCode, int resultCode, Intent data) {
        // resultCode is ignored because connect re-checks whether location is on; since
        // settingsAsked is already true, it posts (0,0) instead of showing the dialog again if
        // location is still off.
        if (tracker != null && requestCode == Constants.LOCATION_REQUEST) tracker.connect();
    }

    public static void onRequestResult(LocationTracker tracker, int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is ignored for the same reason: connect re-checks the permission, and if it
        // was denied, permissionAsked is already set, so it posts (0,0).
        if (tracker != null && requestCode == REQUEST_PERMISSION) tracker.connect();
    }

    private void connect() {
        // A second connect while listening, as on each resume, does nothing.
        if (!enabled || listening) return;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ask && !permissionAsked) {
                permissionAsked = true;
                // The answer arrives through the activity, which must pass it to onRequestResult
                // for connect to run again.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
            } else {
                give(0, 0);
            }
            return;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // No LocationManager or a false verifyLocationUser is handled the same way as location
        // being off.
        if (lm == null || !SocialUtils.verifyLocationUser(activity)) {
            if (ask && !settingsAsked) {
                settingsAsked = true;
                SocialUtils.showDialogLocation(activity);
            } else {
                give(0, 0);
            }
            return;
        }
        // A previous tracker for the same callback is disconnected, so the callback gets fixes
        // from only one tracker at a time.
        LocationTracker previous = connected.put(callback, this);
        if (previous != null && previous != this) previous.disconnect();
        listening = true;
        try {
            Location best = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (lm.isProviderEnabled(provider)) {
                    lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
                    Location last = lm.getLastKnownLocation(provider);
                    // Keeps the newer of the providers' last fixes by timestamp: a GPS fix at 1000
                    // ms and a network fix at 2000 ms gives the network fix. Disabled providers
                    // are never read.
                    if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
                }
            }
            // With no last-known fix nothing is posted now; the callback waits for the first
            // update.
            if (best != null) give(best.getLatitude(), best.getLongitude());
        } catch (SecurityException e) {
            // Only logged: no (0,0) is sent in this case.
            Crashlytics.logException(e);
        }
    }

    /**
     * Fixes arrive later on the main looper, as location services give them, never inside connect.
     */
    private void give(final double lat, final double lng) {
        // Each post runs even if disconnect is called before it, since nothing removes it from the
        // handler.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationGiven(lat, lng);
            }
        });
    }

    private void disconnect() {
        // The entry is removed only while it still points to this tracker, so disconnecting an
        // older tracker never unregisters a newer one for the same callback.
        if (connected.get(callback) == this) connected.remove(callback);
        // A tracker that never started listening has nothing to remove, which makes repeated
        // disconnect calls harmless.
        if (!listening) return;
        listening = false;
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) lm.removeUpdates(listener);
    }
}
