// Stand-in for the ad service's com.facebook.ads.AdSettings. There is no service, so test
// devices are not recorded.
package com.facebook.ads;

import java.util.Collection;

public class AdSettings {
    public static void addTestDevices(Collection<String> deviceHashes) {
    }
}
