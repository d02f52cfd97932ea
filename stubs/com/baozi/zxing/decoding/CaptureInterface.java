/*
 * Stand-in for the com.baozi zxing scanner library, which no registry here serves: what the scanner
 * view offers CaptureActivityHandler.
 */
package com.baozi.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;

import com.baozi.zxing.view.ViewfinderView;
import com.google.zxing.Result;

public interface CaptureInterface {
    void drawViewfinder();

    ViewfinderView getViewfinderView();

    /** Called on the handler's looper with the decoded code and a small copy of its frame. */
    void handleDecode(Result result, Bitmap barcode);

    Handler getHandler();
}
