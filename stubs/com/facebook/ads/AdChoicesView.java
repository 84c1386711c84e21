// Stand-in for the ad service's com.facebook.ads.AdChoicesView, the native ad's choices badge.
// It stays empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
