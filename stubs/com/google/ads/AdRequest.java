// Stand-in for the old AdMob SDK, which no registry serves: no ads are fetched.
package com.google.ads;

import java.util.Map;

public class AdRequest {
	public enum ErrorCode { NO_FILL }

	public void setExtras(Map<String, Object> extras) {
	}
}
