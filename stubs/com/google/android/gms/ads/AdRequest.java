// Stand-in for Google Mobile Ads' AdRequest (play-services-ads before 20.0), which no served jar
// holds. Only the members the app calls.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest
{
	public static final String DEVICE_ID_EMULATOR = "emulator";
	public static final int ERROR_CODE_NO_FILL = 3;

	final Set<String> testDevices;

	AdRequest(Set<String> testDevices)
	{
		this.testDevices = testDevices;
	}

	public static class Builder
	{
		private final Set<String> testDevices = new HashSet<String>();

		public Builder addTestDevice(String deviceId)
		{
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(new HashSet<String>(testDevices));
		}
	}
}
