/*
 * Keeps the latest network-based location and, when asked, reports it to the app through a local
 * broadcast. registerListener seeds the cache with the last known fix and subscribes to updates;
 * onLocationChanged refreshes it, and getCurrentPosition broadcasts whatever is cached without
 * asking for a new fix.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 定位,位置通过本地广播发给页面
 */
public class LocationHelper implements LocationListener {

    public static final String ACTION_LOCATION = "com.nornetec.android.srm.LOCATION";

    private Context mContext;
    private LocationManager mLocationManager;
    private Location mLocation;

    public LocationHelper(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerListener() {
        try {
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Updates come at most about once a minute and only after moving 100 metres, delivered
            // on the main looper. Any failure here, such as a missing location permission, is only
            // printed, leaving the helper without updates.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 100, this, Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCurrentPosition() {
        Intent intent = new Intent(ACTION_LOCATION);
        // Without a known location the broadcast is still sent, just without latitude and
        // longitude, so receivers must check for the extras before reading them.
        if (mLocation != null) {
            intent.putExtra("latitude", mLocation.getLatitude());
            intent.putExtra("longitude", mLocation.getLongitude());
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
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
