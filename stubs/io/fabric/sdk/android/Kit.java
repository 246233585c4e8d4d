// Stand-in for Fabric's Kit type (telemetry SDK not served by any registry): a plain base class.
package io.fabric.sdk.android;

public abstract class Kit {
}
