/*
 * A stream-based file copy helper that reports success as a boolean instead of throwing.
 */
package com.syvazo.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies source into directory under name, creating the directory if needed. Returns whether
     * the whole file was copied.
     */
    public static boolean copyFile(File source, File directory, String name) {
        // The result of mkdirs is ignored; if the directory can't be made, opening the output
        // throws and the method returns false.
        directory.mkdirs();
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(directory, name))) {
            byte[] buffer = new byte[8192];
            int read;
            // The copy runs in 8 KiB chunks, and read returns -1 only at end of file. Only the
            // count actually read is written, so a short last chunk is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Try-with-resources has already closed both streams by the time this runs, on failure
            // as on success.
            return false;
        }
    }
}
