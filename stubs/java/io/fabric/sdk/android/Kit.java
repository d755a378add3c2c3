// Stand-in for Fabric's Kit: the base type of the kits handed to Fabric.with (here only Crashlytics).
package io.fabric.sdk.android;

public abstract class Kit {
}
