// Stand-in for the crash reporting service's io.fabric.sdk.android.Fabric. with() starts
// nothing and records nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
