/*
 * Renders text as a QR code bitmap with ZXing and can draw a logo in its centre. encodeQrCode asks
 * QRCodeWriter for a matrix with UTF-8 text and error-correction level H, trims the white border
 * with cropMatrix, paints each cell black or white into an ARGB bitmap, and passes that bitmap to
 * overlayLogo when a logo is given. Any exception along the way makes encodeQrCode return null.
 */
package com.zallevik.ebochong.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * 生成二维码
     * @param text 内容
     * @param w 宽
     * @param h 高
     * @param logoBitmap 中间的logo
     * @return 一个bitmap
     */
    public static Bitmap encodeQrCode(String text, int w, int h, Bitmap logoBitmap) {
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hst);
            bitMatrix = cropMatrix(bitMatrix);
            // With the margin trimmed, the bitmap can be smaller than the requested w by h.
            int w2 = bitMatrix.getWidth();
            int h2 = bitMatrix.getHeight();
            int[] data = new int[w2 * h2];
            for (int y = 0; y < h2; y++) {
                for (int x = 0; x < w2; x++) {
                    // Pixels are stored row by row at y * w2 + x; 0xff000000 is opaque black and
                    // -1 is 0xffffffff, opaque white.
                    if (bitMatrix.get(x, y))
                        data[y * w2 + x] = 0xff000000;
                    else
                        data[y * w2 + x] = -1;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data, 0, w2, 0, 0, w2, h2);
            if (logoBitmap == null) {
                return bitmap;
            }
            return overlayLogo(bitmap, logoBitmap);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 去除二维码矩阵周围多余的空白
     */
    private static BitMatrix cropMatrix(BitMatrix mat) {
        // The rectangle is {left, top, width, height} of the dark cells; it is null for an
        // all-white matrix, and the exception that follows is caught by encodeQrCode.
        int[] rec = mat.getEnclosingRectangle();
        // Adding one makes the copy one pixel wider and taller than the dark area, leaving a light
        // strip along the right and bottom edges.
        int croppedWidth = rec[2] + 1;
        int croppedHeight = rec[3] + 1;
        BitMatrix cropped = new BitMatrix(croppedWidth, croppedHeight);
        cropped.clear();
        for (int x = 0; x < croppedWidth; x++) {
            for (int y = 0; y < croppedHeight; y++) {
                if (mat.get(rec[0] + x, rec[1] + y)) {
                    cropped.set(x, y);
                }
            }
        }
        return cropped;
    }

    /**
     * 在原有二维码的基础上，在中间添加一个logo，来修饰二维码
     * @param qrcodeBitmap 原有二维码
     * @param logoBitmap logo
     */
    private static Bitmap overlayLogo(Bitmap qrcodeBitmap, Bitmap logoBitmap) {
        if (qrcodeBitmap == null) {
            return null;
        }
        if (logoBitmap == null) {
            return qrcodeBitmap;
        }
        int qrcodeWidth = qrcodeBitmap.getWidth();
        int qrcodeHeight = qrcodeBitmap.getHeight();
        int logoBitmapWidth = logoBitmap.getWidth();
        int logoBitmapHeight = logoBitmap.getHeight();
        if (qrcodeWidth == 0 || qrcodeHeight == 0) {
            return null;
        }
        if (logoBitmapWidth == 0 || logoBitmapHeight == 0) {
            return qrcodeBitmap;
        }
        // The logo is scaled to one fifth of the code's width, e.g. a 500-pixel code and a
        // 100-pixel logo give 500 / 5 / 100 = 1.0.
        float scaleFactor = qrcodeWidth * 1.0f / 5 / logoBitmapWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrcodeWidth, qrcodeHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrcodeBitmap, 0, 0, null);
            // Scaling about the centre and then drawing the logo centred in unscaled coordinates
            // keeps the shrunken logo centred on the code.
            canvas.scale(scaleFactor, scaleFactor, qrcodeWidth / 2, qrcodeHeight / 2);
            canvas.drawBitmap(logoBitmap, (qrcodeWidth - logoBitmapWidth) / 2, (qrcodeHeight - logoBitmapHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            // A drawing failure yields null, which encodeQrCode returns as it is.
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }
}
