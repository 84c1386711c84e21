/*
 * Describes one media stream: its StreamType kind, codec, bitrate, extra text, optional language
 * and an integer tag. It also carries selected and enabled flags, which StreamAdapter's checkbox
 * sets together.
 */
package com.garsalor.tc.vbeta;

public class StreamInfo {
    private String codec, bitrate, other_infos, lang;
    private int type = StreamType.TYPE_UNKNOWN;
    /**
     * The constructor always overwrites this and type, so these defaults are never observed.
     */
    private int tag = -1;
    /**
     * Every stream starts selected and enabled, and lang stays null until setLang is called.
     */
    private boolean selected = true, enabled = true;

    public StreamInfo(int type, String codec, String bitrate, String other_infos, int tag) {
        this.type = type;
        this.codec = codec;
        this.bitrate = bitrate;
        this.other_infos = other_infos;
        this.tag = tag;
    }

    public int getType() {
        return this.type;
    }

    public int getTag() {
        return this.tag;
    }

    public String getCodec() {
        return this.codec;
    }

    public String getBitrate() {
        return this.bitrate;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return this.lang;
    }

    public String getOther_infos() {
        return this.other_infos;
    }

    public void setSelectedState(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelectedState() {
        return this.selected;
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabledState() {
        return this.enabled;
    }
}
