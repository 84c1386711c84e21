// Stand-in for org.videolan.libvlc.LibVLC, the player library instance (its native libraries
// are Android-only). It holds nothing; options are ignored.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
