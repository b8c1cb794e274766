/*
 * Stand-in for the ad request of Google's mobile ads service, which no registry here serves.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
