/*
 * Construction connects a LocationManager with this object as its listener, and the first fix
 * disconnects it. That fix then starts an AsyncTask that reverse-geocodes it off the main thread
 * and posts city, state and coordinates through UserFunctions.sendLocationToServer. The kept
 * Context serves both the manager and the Geocoder.
 */
package com.pridedex.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Gets one location fix, finds its city and state and sends them to the server. The work starts
 * in the constructor.
 */
public class UserLocationHelper implements LocationManager.SmartLocationListener {

	private Context _context;
	private LocationManager _locationManager;

	public UserLocationHelper(Context context) {
		_context = context;
		_locationManager = new LocationManager(_context, this);
		_locationManager.connectNow();
	}

	@Override
	public void onLocationChanged(final Location location) {
		_locationManager.disconnectNow();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Empty strings are what the server gets when the geocoder finds nothing or
				// throws; the report is still sent, with the raw coordinates.
				String city = "", state = "";
				try {
					List<Address> addresses = new Geocoder(_context, Locale.getDefault())
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && addresses.size() > 0) {
						city = addresses.get(0).getLocality();
						state = addresses.get(0).getAdminArea();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				UserFunctions.sendLocationToServer(_context, city, state,
						location.getLatitude(), location.getLongitude());
				return null;
			}
		}.execute();
	}
}
