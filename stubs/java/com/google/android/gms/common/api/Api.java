// Stand-in for Google Play services' API token (com.google.android.gms.common.api.Api), the type of
// LocationServices.API that the app adds to its GoogleApiClient. It only carries a name.
package com.google.android.gms.common.api;

public final class Api {

	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
