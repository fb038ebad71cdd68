// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.common;

import java.io.File;

/** File helpers. */
public final class FileUtils {
    private FileUtils() { }

    /** Deletes a file or a directory with its content; true if all went. */
    public static boolean deleteRecursively(File path) {
        // Missing or null paths count as deleted here; LatinIME's version returns false or throws.
        if (path == null || !path.exists()) {
            return true;
        }
        boolean ok = true;
        File[] children = path.isDirectory() ? path.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                ok &= deleteRecursively(child);
            }
        }
        return path.delete() && ok;
    }
}
