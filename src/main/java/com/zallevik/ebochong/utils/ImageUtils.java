package com.zallevik.ebochong.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap files: the local image cache (Constants.imageDirPath), downloads and the gallery.
 */
public class ImageUtils {

    /** Longest side, in pixels, that decodeSampledBitmap aims for. */
    private static final int SAMPLE_SIZE_PX = 480;

    /** Returns null when the file is missing or cannot be decoded. */
    public static Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100) to dir/fileName, creating dir.
     * Returns false when there is no bitmap or the write fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName, int quality) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Deletes dir/fileName if it exists. */
    public static boolean deleteFile(String dir, String fileName) {
        File file = new File(dir, fileName);
        return file.exists() && file.delete();
    }

    /**
     * Decodes a photo file scaled down by a power of two so its longer side is near
     * SAMPLE_SIZE_PX, to keep list rows from holding full-size camera pictures.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= SAMPLE_SIZE_PX) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Blocking download; call off the main thread. Returns null on any failure. */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Saves the bitmap into the public Pictures folder and asks the media scanner to add it, then
     * sends handler message 0 on success or 1 on failure (also for a null bitmap).
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, Handler handler) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = System.currentTimeMillis() + ".jpg";
        if (saveBitmap(bitmap, dir.getPath(), fileName, 100)) {
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dir, fileName)));
            context.sendBroadcast(scan);
            handler.obtainMessage(0).sendToTarget();
        } else {
            handler.obtainMessage(1).sendToTarget();
        }
    }
}
