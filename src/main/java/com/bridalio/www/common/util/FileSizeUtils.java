/*
 * Walks a folder tree recursively and adds up the file lengths.
 */
package com.bridalio.www.common.util;

import java.io.File;

/**
 * Disk space used by a folder.
 */
public final class FileSizeUtils {

    private FileSizeUtils() {
    }

    /**
     * Sum of the lengths of all files below the folder, in bytes. A plain file gives its own
     * length; a missing folder gives 0.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when the folder cannot be read, and such a folder adds 0.
        if (children != null) {
            for (File child : children) {
                // Each child recurses, so nested folders are counted at every depth.
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
