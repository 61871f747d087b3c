package com.prirevio.ictc.livenessutils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConUtil {

    /**
     * Writes the picture to name.jpg in the app's files folder; returns its path, or null when it
     * can't be written.
     */
    public static String saveJPGFile(Context context, byte[] data, String name) {
        if (data == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
