package com.zallevik.ebochong.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zallevik.ebochong.net.OssUploadCallback;
import com.zallevik.ebochong.net.OssUploader;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * App-wide helpers: version, password hashing, plate check and the user's head image.
 */
public class AppUtils {

    /**
     * The plate after its province abbreviation (the caller picks the province apart): a letter,
     * then five letters/digits (or six for new-energy plates); the last may also be 挂/学/警/港/澳.
     */
    private static final Pattern PLATE_PATTERN = Pattern.compile(
            "^[A-Z][A-Z0-9]{4,5}[A-Z0-9挂学警港澳]$");

    /** The bucket the head images go to; the object key is head/<mobile>.jpg. */
    private static final String HEAD_BUCKET = "sdwx";

    /** versionName from the manifest, or "" if the package cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text, as the server expects passwords. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidPlateNumber(String plateNo) {
        return plateNo != null && PLATE_PATTERN.matcher(plateNo).matches();
    }

    private static String headKey(String mobile) {
        return "head/" + mobile + ".jpg";
    }

    /**
     * Keeps the new head image as the cached <mobile>.jpg and uploads it to the object store;
     * if the upload fails, the cached file is removed so it does not differ from the server.
     * A null bitmap does nothing.
     */
    public static void uploadHeadImage(final Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String mobile = PreferenceStore.getInstance("login_info").getMobile();
        String fileName = mobile + ".jpg";
        if (!ImageUtils.saveBitmap(bitmap, Constants.imageDirPath, fileName, 100)) {
            return;
        }
        final String filePath = Constants.imageDirPath + fileName;
        try {
            OssUploader.upload(context, HEAD_BUCKET, headKey(mobile), filePath, new OssUploadCallback() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result, int tag) {
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException,
                                      ServiceException serviceException, int tag) {
                    new File(filePath).delete();
                    ToastUtil.showToast(context, "图片上传失败！");
                }
            }, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's head image on a worker thread. When there is one, it is cached as
     * <mobile>.jpg and sent to the handler as message 1 with the Bitmap in obj.
     */
    public static void downloadHeadImage(Context context, final Handler handler) {
        final String mobile = PreferenceStore.getInstance("login_info").getMobile();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageUtils.downloadBitmap(OssUploader.getObjectUrl(headKey(mobile)));
                if (bitmap == null) {
                    return;
                }
                ImageUtils.saveBitmap(bitmap, Constants.imageDirPath, mobile + ".jpg", 100);
                handler.obtainMessage(1, bitmap).sendToTarget();
            }
        }).start();
    }
}
