// Stand-in for the obfuscated name under which the app calls zxing's QR code writer; it hands on to
// the served zxing core (com.google.zxing.qrcode.QRCodeWriter).
package com.google.zxing.j;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

public class b_2 {
    public BitMatrix a(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return new QRCodeWriter().encode(contents, format, width, height);
    }

    public BitMatrix a(String contents, BarcodeFormat format, int width, int height,
                       Map<EncodeHintType, ?> hints) throws WriterException {
        return new QRCodeWriter().encode(contents, format, width, height, hints);
    }
}
