// Stand-in for Google Play services' location listener (com.google.android.gms.location.LocationListener).
// Written from the app's calls only.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	public void onLocationChanged(Location location);
}
