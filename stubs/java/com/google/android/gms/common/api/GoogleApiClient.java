// Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient),
// which needs Play services on the device. Written from the app's calls only: connect() reports
// onConnected to the callbacks, posted on the main looper; it never fails.
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	private static final String TAG = "GoogleApiClient";

	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);

		public void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private Context mContext;
		private List<Api> mApis = new ArrayList<Api>();
		private List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api api) {
			mApis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		/** The stand-in never fails to connect, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mApis, mCallbacks);
		}
	}

	private Context mContext;
	private List<Api> mApis;
	private List<ConnectionCallbacks> mCallbacks;
	private boolean mConnected;

	private GoogleApiClient(Context context, List<Api> apis, List<ConnectionCallbacks> callbacks) {
		mContext = context;
		mApis = apis;
		mCallbacks = callbacks;
	}

	public void connect() {
		Log.d(TAG, "connect: " + mApis);
		mConnected = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mConnected) {
					for (ConnectionCallbacks callbacks : mCallbacks) {
						callbacks.onConnected(null);
					}
				}
			}
		});
	}

	/** Location updates requested through this client stop with it (see FusedLocationProviderApi). */
	public void disconnect() {
		Log.d(TAG, "disconnect");
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public Context getContext() {
		return mContext;
	}
}
