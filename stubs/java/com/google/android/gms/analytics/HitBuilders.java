// Stand-in for Google Play services' analytics hit builders
// (com.google.android.gms.analytics.HitBuilders). Written from the app's calls only: each builder
// makes a plain map of the values it was given.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {

		private Map<String, String> mParams = new HashMap<String, String>();

		public EventBuilder() {
			mParams.put("hit_type", "event");
		}

		public EventBuilder setCategory(String category) {
			mParams.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mParams.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mParams.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}

	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("hit_type", "screenview");
			return params;
		}
	}
}
