/*
 * Loads the root-checker native library once, at class load, and exposes its checkForRoot entry
 * point; libraryLoaded stays false if loading fails.
 */
package com.zenrelio.keyboard.utils;

public class RootUtilsNative {
    static boolean libraryLoaded = false;

    static {
        try {
            System.loadLibrary("root-checker");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError ule) {
            // no load on library
        }
    }

    public native int checkForRoot(Object[] pathArray);
}
