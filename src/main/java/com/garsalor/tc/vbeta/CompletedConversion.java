package com.garsalor.tc.vbeta;

/**
 * A finished conversion: the input media, when it ended, how long it took (ms), the written
 * size in bytes and the output path.
 */
public class CompletedConversion {
    private MediaFile mFile;
    private long completedTime, completedTotalTime, outputDim;
    private String outputFile;

    public CompletedConversion(MediaFile mFile, long completedTime, long completedTotalTime, long outputDim, String outputFile) {
        this.mFile = mFile;
        this.completedTime = completedTime;
        this.completedTotalTime = completedTotalTime;
        this.outputDim = outputDim;
        this.outputFile = outputFile;
    }

    public MediaFile getmFile() {
        return this.mFile;
    }

    public long getCompletedTime() {
        return this.completedTime;
    }

    public long getCompletedTotalTime() {
        return this.completedTotalTime;
    }

    public long getOutputDim() {
        return this.outputDim;
    }

    public String getOutputFile() {
        return this.outputFile;
    }
}
