/*
 * Stand-in for the com.baozi zxing scanner library, which no registry here serves. QR codes are
 * made and read by com.google.zxing:core 3.5.3. Only the members the app calls are here.
 */
package com.baozi.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public final class ZXingUtils {

    private ZXingUtils() {
    }

    /** A size by size QR code of content; null when content is empty or cannot be encoded. */
    public static Bitmap createQRImage(String content, int size) {
        return encode(content, size, ErrorCorrectionLevel.L);
    }

    /** As createQRImage, with logo scaled to a fifth of size in the middle (high error correction). */
    public static Bitmap createQRCodeWithLogo(String content, int size, Bitmap logo) {
        Bitmap qr = encode(content, size, logo == null ? ErrorCorrectionLevel.L : ErrorCorrectionLevel.H);
        if (qr == null || logo == null || logo.getWidth() == 0 || logo.getHeight() == 0) {
            return qr;
        }
        float scale = qr.getWidth() / 5f / Math.max(logo.getWidth(), logo.getHeight());
        float w = logo.getWidth() * scale, h = logo.getHeight() * scale;
        float left = (qr.getWidth() - w) / 2, top = (qr.getHeight() - h) / 2;
        new Canvas(qr).drawBitmap(logo, null, new RectF(left, top, left + w, top + h), null);
        return qr;
    }

    private static Bitmap encode(String content, int size, ErrorCorrectionLevel level) {
        if (content == null || content.isEmpty() || size <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (Exception e) {
            return null;
        }
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** The text of the code in the image file at path; "" when the file holds none or is unreadable. */
    public static String syncDecodeQRCode(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Large photos are read at most about 1600 px wide or high.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1600);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Text that was decoded as ISO-8859-1 is turned back into its bytes and read as UTF-8, else as
     * GBK; text that is not such, or whose bytes are neither, comes back as it is.
     */
    public static String recode(String str) {
        if (str == null || !StandardCharsets.ISO_8859_1.newEncoder().canEncode(str)) {
            return str;
        }
        byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
        for (Charset charset : new Charset[]{StandardCharsets.UTF_8, Charset.forName("GBK")}) {
            try {
                return charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                // try the next charset
            }
        }
        return str;
    }
}
