/* Stand-in for the Fabric SDK's Kit (a library Fabric starts, such as Crashlytics). */
package io.fabric.sdk.android;

/**
 * This has no abstract members, unlike Fabric's Kit.
 */
public abstract class Kit {
}
