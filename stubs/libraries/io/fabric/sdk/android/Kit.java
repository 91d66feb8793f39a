// Stand-in for Fabric (io.fabric.sdk.android), written for this app, with only what the app calls.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
