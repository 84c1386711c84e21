// Stand-in for the ad service's com.facebook.ads.AdIconView, the native ad's icon view, as
// inflated from a layout. It stays empty.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
