/* Stand-in for the Crashlytics kit of Fabric (crash reports to Fabric's servers). No server: crashes are only logged by Android. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Has no members, while the real Crashlytics kit offers static methods such as logException.
 */
public class Crashlytics extends Kit {
}
