// Stand-in for Google Play services' connection result (com.google.android.gms.common.ConnectionResult).
// Written from the app's calls only: the app takes it as a parameter and logs it; the stand-in
// client never fails, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {

	private ConnectionResult() {
	}
}
