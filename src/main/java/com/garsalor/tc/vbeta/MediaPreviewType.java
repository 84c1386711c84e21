/*
 * Integer codes for a preview's media kind: video, audio or image.
 */
package com.garsalor.tc.vbeta;

public class MediaPreviewType {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_IMAGE = 2;
}
