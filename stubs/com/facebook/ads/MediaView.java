// Stand-in for the ad service's com.facebook.ads.MediaView, the native ad's media view; the app
// only names the type (it passes null to NativeAd.registerViewForInteraction).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
