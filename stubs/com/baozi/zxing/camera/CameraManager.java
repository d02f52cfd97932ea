/*
 * Stand-in for the com.baozi zxing scanner library, which no registry here serves. The camera is
 * the platform's android.hardware.Camera. Only the members the app and CaptureActivityHandler call.
 */
package com.baozi.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private static CameraManager cameraManager;
    private Camera camera;

    private CameraManager() {
    }

    /** Makes the one manager; later calls keep it. */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** Opens the back camera and starts its preview on holder; an open camera is kept. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("No back-facing camera");
        }
        try {
            opened.setPreviewDisplay(holder);
            opened.startPreview();
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e;
        }
        camera = opened;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void offLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private synchronized void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** The next preview frame goes to handler as message what: obj the NV21 data, arg1 width, arg2 height. */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            camera.setOneShotPreviewCallback((data, cam) ->
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget());
        }
    }
}
