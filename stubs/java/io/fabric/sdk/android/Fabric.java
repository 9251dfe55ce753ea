package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric crash-reporting host, which is not served: it starts nothing.
 */
public final class Fabric {

	private Fabric() {
	}

	public static void with(Context context, Object... kits) {
	}
}
