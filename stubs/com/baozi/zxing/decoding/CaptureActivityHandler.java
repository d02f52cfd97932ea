/*
 * Stand-in for the com.baozi zxing scanner library, which no registry here serves. Preview frames
 * of CameraManager are decoded by com.google.zxing:core on a background thread; a found code goes
 * to the capture on this handler's looper, otherwise the next frame is asked for.
 */
package com.baozi.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.baozi.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int RESTART = 2;

    private final CaptureInterface capture;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private volatile boolean running = true;

    /** formats null or empty reads every format; charset null leaves zxing's default. */
    public CaptureActivityHandler(Looper looper, CaptureInterface capture, Activity activity,
            Vector<BarcodeFormat> formats, String charset) {
        super(looper);
        this.capture = capture;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats != null && !formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        capture.drawViewfinder();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }

    private boolean decode(Message message) {
        byte[] data = (byte[]) message.obj;
        int width = message.arg1, height = message.arg2;
        Result result = null;
        PlanarYUVLuminanceSource source = null;
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result == null) {
            sendEmptyMessage(RESTART);
        } else {
            int w = source.getThumbnailWidth(), h = source.getThumbnailHeight();
            Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), 0, w, w, h, Bitmap.Config.ARGB_8888);
            Result found = result;
            post(() -> {
                if (running) {
                    capture.handleDecode(found, barcode);
                }
            });
        }
        return true;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == RESTART && running) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /** Stops asking for frames and ends the decode thread. */
    public void quitSynchronously() {
        running = false;
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }
}
