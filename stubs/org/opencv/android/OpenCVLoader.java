/*
 * Loads native OpenCV through openpnp's desktop loader, not an Android app's packaged library.
 */
package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader, not the real library):
 * loads the native library that the openpnp OpenCV jar ships for this machine. Loading again in
 * the same class loader does nothing more.
 */
public class OpenCVLoader {

    /** True once OpenCV's native library is loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}
