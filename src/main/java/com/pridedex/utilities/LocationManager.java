/*
 * Wraps a GoogleApiClient for the fused location provider and passes location fixes to a
 * SmartLocationListener. The constructor only builds the client. connectNow starts an asynchronous
 * connection, and onConnected then requests high-accuracy updates once a second with this object
 * as the listener. onLocationChanged passes on the first fix, and after that only fixes more than
 * five metres from the last one it passed on.
 */
package com.pridedex.utilities;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationManager implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private GoogleApiClient mGoogleApiClient;

	private Location mCurrentLocation;
	private LocationRequest mLocationRequest;
	private Context _context;

	private SmartLocationListener _listener;

	public interface SmartLocationListener {
		public abstract void onLocationChanged(Location location);
	}

	public LocationManager(Context context, SmartLocationListener listener) {

		_context = context;
		_listener = listener;

		mGoogleApiClient = new GoogleApiClient.Builder(_context)
		.addApi(LocationServices.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).build();

	}




	/**
	 * No updates arrive until this is called and onConnected has run.
	 */
	public void connectNow(){

		mGoogleApiClient.connect();
	}

	public void disconnectNow(){

		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		Log.d( "ConnectionManager", "Failed: "+ result.toString() );

	}


	@Override
	public void onConnected(Bundle connectionHint) {

		Log.d( "ConnectionManager", "Connected" );

		mLocationRequest = LocationRequest.create();
		
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// The interval is in milliseconds, so 1000 asks for an update every second.
		mLocationRequest.setInterval(1000);

		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
		
		System.out.println();

	}


	@Override
	public void onConnectionSuspended(int cause) {

		// 1 is the service-disconnected cause; any other value is logged as a lost network.
		Log.d( "ConnectionManager", "suspended: "+ (cause == 1 ? "Service disconnected" : "Network lost") );

	}


	@Override
	public void onLocationChanged(Location newLocation) {

		// After the first fix is stored, the distance below is 0, so the same fix is not passed on
		// twice.
		if (mCurrentLocation == null)
		{
			mCurrentLocation = newLocation;
			_listener.onLocationChanged(newLocation);
		}

		Log.d( "ConnectionManager", "Location changed: "+ newLocation.toString() +", distance: "+ mCurrentLocation.distanceTo( newLocation ) );

		// Report only moves of more than five metres
		if( mCurrentLocation.distanceTo( newLocation ) > 5 ) {
			// The stored location moves only when a fix is passed on, so small moves add up. For
			// example, a fix 3 m from the anchor is dropped, and a later one 6 m from it is passed
			// on.
			mCurrentLocation = newLocation;
			_listener.onLocationChanged(newLocation);
		}
		
		

	}

}
