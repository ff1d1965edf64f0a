/*
 * Builds a timestamp string for the current moment through a shared instance, creating a new
 * SimpleDateFormat on each call so calls share no formatter state.
 */
package com.solvenor.faceaging.processing;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampFormatter {
    private static final TimestampFormatter instance = new TimestampFormatter();

    public static TimestampFormatter getInstance() {
        return instance;
    }

    private TimestampFormatter() {
    }

    public String formatTimestamp() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE_d_MM_yyyy_HH_mm_ss");
        return simpleDateFormat.format(date);
    }
}
