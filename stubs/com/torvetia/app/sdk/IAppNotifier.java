// Stand-in for the com.torvetia.app.sdk audience measurement SDK (not served here): a plain replacement
// that logs each call under the tag "AppSdk" and reports to no measurement server.
package com.torvetia.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
