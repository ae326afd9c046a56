package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit: one reporting tool started by Fabric.with. Reports nowhere.
 */
public abstract class Kit {
}
