/*
 * Holds a duration as separate hours, minutes and seconds fields, set once by the constructor and
 * only read afterwards; nothing checks or normalizes their ranges.
 */
package com.garsalor.tc.vbeta;

/**
 * A duration split into hours, minutes and seconds.
 */
public class ComplexDuration {
    private int hours, minutes, seconds;

    public ComplexDuration(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public int getHours() {
        return this.hours;
    }

    public int getMinutes() {
        return this.minutes;
    }

    public int getSeconds() {
        return this.seconds;
    }
}
