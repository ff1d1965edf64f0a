/*
 * Holds the application name as one public static constant string.
 */
package com.solvenor.faceaging.processing;

public class AppConstants {
    public static final String APP_NAME = "FutureMe";
}
