/*
 * Writes JPEG bytes to files and asks the media scanner to index them. init creates a shared
 * instance that getInstance returns, and getInstance returns null if init has not run. savePicture
 * stores bytes in a photo folder under the external cache directory with a millisecond-timestamp
 * name, while getSaveDir builds a DCIM subfolder path named after the app. saveFile creates
 * missing directories, writes the file, announces it, and returns its absolute path, or null on
 * any exception.
 */
package com.syvazo.camera.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.syvazo.base.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoStorage {
    private static PhotoStorage instance;

    private Context context;

    public PhotoStorage(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new PhotoStorage(context);
    }

    public static PhotoStorage getInstance() {
        return instance;
    }

    public String createFileName() {
        return System.currentTimeMillis() + ".jpg";
    }


    public String getSaveDir() {
        // Spaces are stripped from the app name, so "My Camera" gives a folder named MyCamera. The
        // returned path ends with a separator, ready for a file name.
        String appFolder = AppUtils.getAppName(context).replace(" ", "");
        return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + appFolder + File.separator;
    }

    public String savePicture(byte[] bytes) {
        return saveFile(bytes, context.getExternalCacheDir() + File.separator + "photo" + File.separator, System.currentTimeMillis() + ".jpg");
    }

    public String saveFile(byte[] bytes, String path, String fileName) {
        FileOutputStream fos = null;
        File target = null;
        try {
            File file = new File(path);
            // The result of mkdirs is not checked. If the directory still does not exist, the
            // FileOutputStream constructor throws and the method returns null.
            if(!file.exists()){
                file.mkdirs();
            }
            target = new File(file, fileName);
            fos = new FileOutputStream(target);
            fos.write(bytes);
            fos.flush();

            //通知相册
            Uri uri = Uri.fromFile(target);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            // The scan is broadcast only after the bytes have been written and flushed, so the
            // scanner finds a complete file.
            context.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both the success and failure paths. A failed close is only
            // logged and does not change the return value.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only when the write went through; anything that threw returned null above.
        return target.getAbsolutePath();
    }
}
