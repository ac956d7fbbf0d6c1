// Stand-in for Google Play Services analytics (play-services-analytics), which no served jar
// holds. Only the members the app calls; the hits are not sent anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	public static class EventBuilder
	{
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder setCategory(String category)
		{
			hit.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			hit.put("&ea", action);
			return this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(hit);
		}
	}
}
