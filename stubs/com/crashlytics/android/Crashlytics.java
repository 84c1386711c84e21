// Stand-in for the crash reporting service's com.crashlytics.android.Crashlytics kit. The app
// only creates it to hand to Fabric.with; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
