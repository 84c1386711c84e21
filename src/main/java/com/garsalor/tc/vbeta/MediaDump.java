package com.garsalor.tc.vbeta;

/**
 * Pairs a media type code with a dump string; both are fixed at construction.
 */
public class MediaDump {

    private int mediaType = 0;
    private String mDump = "";

    public MediaDump(int mediaType, String dump) {
        this.mediaType = mediaType;
        mDump = dump;

    }

    // used to return the mediaType
    public int getMediaType() {
        return mediaType;
    }

    // used to return the mediaDump
    public String getMediaDump() {
        return mDump;
    }

}
