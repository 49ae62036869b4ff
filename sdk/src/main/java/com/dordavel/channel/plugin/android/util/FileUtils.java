package com.dordavel.channel.plugin.android.util;

import java.io.File;

public class FileUtils {

    /**
     * True when the directory exists afterwards, whether it was made now or before.
     */
    public static boolean createDirectory(File directory) {
        return directory.isDirectory() || directory.mkdirs();
    }

    public static boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }
}
