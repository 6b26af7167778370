package cn.alletia.nga.ad;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Waits for the first location fix when none was cached, stores it in the DeviceInfo and stops
 * the updates.
 */
final class LocationUpdateListener implements LocationListener {
    private final DeviceInfo deviceInfo;
    private final LocationManager locationManager;

    LocationUpdateListener(DeviceInfo deviceInfo, LocationManager locationManager) {
        this.deviceInfo = deviceInfo;
        this.locationManager = locationManager;
    }

    /**
     * Coordinates are stored as decimal text, e.g. 31.23 becomes "31.23". Removing the updates
     * makes this listener fire once.
     */
    @Override
    public void onLocationChanged(Location location) {
        deviceInfo.latitude = location.getLatitude() + "";
        deviceInfo.longitude = location.getLongitude() + "";
        locationManager.removeUpdates(this);
    }
}
