// Stand-in for Firebase Instance ID (com.google.firebase.iid), written for this app, with only what the app calls.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
