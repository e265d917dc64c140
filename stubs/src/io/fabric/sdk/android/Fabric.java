/* Stand-in for the Fabric SDK's Fabric (starts kits that report to Fabric's servers). No server: it logs the kits it starts. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

	private Fabric() {
	}

	public static Fabric with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i("Fabric", "started " + kit.getClass().getSimpleName());
		}
		// Each call returns a new instance, unlike Fabric's single shared one.
		return new Fabric();
	}
}
