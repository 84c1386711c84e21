/*
 * Holds one queued conversion: the media file, its conversion parameters, the argument list with a
 * string form of it, a status and a processing flag. The argument list and its string are set only
 * together, in the list constructor or setFullArgs, so getFullArgsString matches getFullArgs. The
 * other fields are plain holders set through their setters.
 */
package com.garsalor.tc.vbeta;

import java.util.List;

public class ConvElement {

    private MediaFile mediaElement;
    private ConvPars conversionParameters;
    private List<String> fullArgs;
    private String fullArgsString;
    private ConvStatus convSTS;
    /**
     * False until setProcessing is called; both constructors leave it false.
     */
    private boolean isProcessing = false;

    /**
     * Only the media file is set; the parameters, arguments and status stay null until their
     * setters are called.
     */
    public ConvElement(MediaFile mediaElement) {
        fullArgs = null;
        fullArgsString = null;
        this.mediaElement = mediaElement;
        conversionParameters = null;
        convSTS = null;

    }

    /**
     * Fills fullArgs and fullArgsString together, as setFullArgs does, so both agree.
     */
    public ConvElement(MediaFile mediaElement, List<String> fullArgs) {
        this.mediaElement = mediaElement;
        this.fullArgs = fullArgs;
        fullArgsString = Utils.transformParsListToString(fullArgs);
    }


    public boolean isProcessing() {
        return isProcessing;
    }

    public MediaFile getMediaElement() {
        return mediaElement;
    }

    public void setConvPars(ConvPars conversionParameters) {
        this.conversionParameters = conversionParameters;
    }

    public ConvPars getConvPars() {
        return conversionParameters;
    }

    public ConvStatus getConvSTS() {
        return convSTS;
    }

    public List<String> getFullArgs() {
        return fullArgs;
    }

    public void setProcessing(boolean processing) {
        isProcessing = processing;
    }

    /**
     * Updates the string form together with the list, so the two never disagree.
     */
    public void setFullArgs(List<String> fullArgs) {
        this.fullArgs = fullArgs;
        fullArgsString = Utils.transformParsListToString(fullArgs);
    }

    public String getFullArgsString() {
        return fullArgsString;
    }


    public void setMediaElement(MediaFile media) {
        mediaElement = media;
    }

    public void setConvSTS(ConvStatus cs) {
        convSTS = cs;
    }
}
