/*
 * Bridges Android location updates into the activity: the platform calls onLocationChanged, and
 * only the coordinates are passed on, while accuracy, provider and time are dropped.
 */
package ro.galtazo.pg;

import android.location.Location;
import android.location.LocationListener;

/**
 * Hands every new location to MainActivity.setLatLng.
 */
public class PGLocationListener implements LocationListener {

	private MainActivity activity;

	public PGLocationListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.setLatLng(location.getLatitude(), location.getLongitude());
	}
}
