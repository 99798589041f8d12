// Stand-in for Google Play services' fused location provider
// (com.google.android.gms.location.FusedLocationProviderApi), the type of
// LocationServices.FusedLocationApi. Written from the app's calls only: the fixes come from
// Android's own LocationManager (GPS, or the network provider where there is no GPS), on the main
// looper, until the client is disconnected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	private static final String TAG = "FusedLocationApi";

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		final android.location.LocationManager manager = (android.location.LocationManager) client
				.getContext().getSystemService(Context.LOCATION_SERVICE);
		String provider = manager.getAllProviders().contains(android.location.LocationManager.GPS_PROVIDER)
				? android.location.LocationManager.GPS_PROVIDER
				: android.location.LocationManager.NETWORK_PROVIDER;
		Log.d(TAG, "requestLocationUpdates: " + provider + " every " + request.mInterval + " ms");
		manager.requestLocationUpdates(provider, request.mInterval, 0f, new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (!client.isConnected()) {
					manager.removeUpdates(this);
					return;
				}
				listener.onLocationChanged(location);
			}
		}, Looper.getMainLooper());
	}
}
