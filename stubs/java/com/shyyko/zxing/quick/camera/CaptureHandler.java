// Replacement for zxing-quick's CaptureHandler, written from the app's calls: a Handler on the main thread that
// decodes the frames PreviewCallback sends it by handing their grey (Y) plane to com.google.zxing:core's QR code
// reader, then gives the text to the app's OnDecodedCallback, or asks the camera for the next frame.
package com.shyyko.zxing.quick.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureHandler extends Handler {
    static final int DECODE = 1;

    public interface OnDecodedCallback {
        void onDecoded(String text);
    }

    private final CameraManager cameraManager;
    private final OnDecodedCallback onDecodedCallback;
    private final QRCodeReader reader = new QRCodeReader();

    public CaptureHandler(CameraManager cameraManager, Context context, OnDecodedCallback onDecodedCallback) {
        super(context.getMainLooper());
        this.cameraManager = cameraManager;
        this.onDecodedCallback = onDecodedCallback;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != DECODE) {
            return;
        }
        int width = message.arg1;
        int height = message.arg2;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj, width, height,
                0, 0, width, height, false);
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            cameraManager.requestNextFrame(new PreviewCallback(this, cameraManager));
            return;
        } finally {
            reader.reset();
        }
        onDecodedCallback.onDecoded(text);
    }
}
