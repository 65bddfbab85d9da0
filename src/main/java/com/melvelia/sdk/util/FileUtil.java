package com.melvelia.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Whole-file reads and writes.
 */
public class FileUtil {

    /**
     * Writes data to dir/name, creating dir when missing and replacing an earlier file.
     */
    public static void createFile(String dir, String name, byte[] data) throws IOException {
        File folder = new File(dir);
        // This also throws when a regular file already occupies the dir path.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        // An existing file is truncated on open, so a failed write leaves it shorter than before.
        // The stream is closed either way.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
        }
    }

    /**
     * @return the file's bytes, or null when there is no such file
     */
    public static byte[] readBinary(String path) throws IOException {
        File file = new File(path);
        // A directory at this path also returns null instead of throwing.
        if (!file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }
}
