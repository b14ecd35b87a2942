package com.nielsen.app.sdk;

/**
 * Stand-in for Nielsen's com.nielsen.app.sdk.IAppNotifier: the SDK's event callback.
 */
public interface IAppNotifier {

    void onAppSdkEvent(long timestamp, int code, String description);
}
