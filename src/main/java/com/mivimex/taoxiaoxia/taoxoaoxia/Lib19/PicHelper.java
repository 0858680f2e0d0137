package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures where the gallery shows them.
 */
public class PicHelper {
    /**
     * Writes the bitmap as a JPEG into the pictures folder and tells the media scanner about it.
     * A null bitmap (a view not drawn yet) saves nothing. Returns whether the picture was saved.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        if (bmp == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the pictures folder if it is absent; an existing folder is left as it is.
        dir.mkdirs();
        // The file is named by CommonUse.GetUnixTime(), so a second save with the same value
        // overwrites the first.
        File file = new File(dir, CommonUse.GetUnixTime() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Without the scan the gallery does not list the new file until the next media scan.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        return true;
    }
}
