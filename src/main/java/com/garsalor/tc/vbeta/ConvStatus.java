/*
 * Mutable record of one conversion's live state, with a getter and setter for each value: status
 * and error codes, a progress value, frame counters, timing values and display strings. A new
 * object and resetStatus both set progress to 0 and the counters, times and strings to -1 or null.
 * resetStatus, however, leaves status untouched, so it clears a previous run's figures while
 * keeping the current status.
 */
package com.garsalor.tc.vbeta;

public class ConvStatus {
    /**
     * status and errCode start at -1 only through these initializers, because the constructor does
     * not assign them.
     */
    private int progress=0 ,status=-1, errCode=-1;
    private long currentFrame, totalFrames, startTime, remainingTime, totalTime;
    private String outputDimension, convFPS, rTimeString;

    public ConvStatus(){
        this.progress=0;
        this.currentFrame=-1;
        this.totalFrames=-1;
        this.startTime=-1;
        this.remainingTime=-1;
        this.totalTime=-1;
        this.outputDimension=null;
        this.convFPS=null;
        this.rTimeString=null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The value is stored exactly as given; nothing here limits its range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(long currentFrame) {
        this.currentFrame = currentFrame;
    }

    public long getTotalFrames() {
        return totalFrames;
    }

    public void setTotalFrames(long totalFrames) {
        this.totalFrames = totalFrames;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public String getOutputDimension() {
        return outputDimension;
    }

    public void setOutputDimension(String outputDimension) {
        this.outputDimension = outputDimension;
    }

    public String getConvFPS() {
        return convFPS;
    }

    public void setConvFPS(String convFPS) {
        this.convFPS = convFPS;
    }

    public String getrTimeString() {
        return rTimeString;
    }

    public void setrTimeString(String rTimeString) {
        this.rTimeString = rTimeString;
    }

    /**
     * Returns the object to its constructed state except for status, which a caller must clear
     * separately with setStatus; errCode goes back to -1 here.
     */
    public void resetStatus(){
        this.errCode=-1;
        this.progress=0;
        this.currentFrame=-1;
        this.totalFrames=-1;
        this.startTime=-1;
        this.remainingTime=-1;
        this.totalTime=-1;
        this.outputDimension=null;
        this.convFPS=null;
        this.rTimeString=null;
    }
}
