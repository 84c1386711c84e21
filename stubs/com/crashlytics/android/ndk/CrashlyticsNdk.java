// Stand-in for the crash reporting service's com.crashlytics.android.ndk.CrashlyticsNdk kit
// (native crashes). The app only creates it to hand to Fabric.with; it reports nothing.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
