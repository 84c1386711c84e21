/*
 * Integer codes for a stream's kind, with -1 meaning unknown.
 */
package com.garsalor.tc.vbeta;

public class StreamType {
    public static final int TYPE_UNKNOWN = -1,
        TYPE_VIDEO = 0,
        TYPE_AUDIO = 1,
        TYPE_SUB = 2;
}
