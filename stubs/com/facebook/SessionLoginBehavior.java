// Stand-in for the Facebook SDK 3.x SessionLoginBehavior: the one behaviour the game asks for (no login screen is shown anyway).
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
