package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;

import com.fennebex.astorgadecerca.ui.activitys.QrZxingActivity;
import com.fennebex.astorgadecerca.ui.activitys.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.shyyko.zxing.quick.camera.view.CameraPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** The QR reader: a code held in front of the camera opens its address in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrScanTest.CamaraAbierta.class)
public class QrScanTest {

    /** Robolectric's camera, remembering the one the scanner opened so that frames can be fed to it. */
    @Implements(Camera.class)
    public static class CamaraAbierta extends ShadowCamera {
        static Camera abierta;

        @Implementation
        protected static Camera open() {
            return abierta = ShadowCamera.open();
        }
    }

    /** A 640x480 NV21 preview frame (Robolectric's preview size): white, with the QR code of texto if given. */
    private static byte[] fotograma(String texto) throws Exception {
        int ancho = 640, alto = 480;
        byte[] nv21 = new byte[ancho * alto * 3 / 2];
        Arrays.fill(nv21, 0, ancho * alto, (byte) 255);
        Arrays.fill(nv21, ancho * alto, nv21.length, (byte) 128);
        if (texto != null) {
            BitMatrix qr = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) {
                        nv21[(90 + y) * ancho + 170 + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void unCodigoQrAbreSuDireccion() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrZxingActivity.class)
                .putExtra(QrZxingActivity.TAG_TIPO_ATRAS, QrZxingActivity.INICIO)
                .putExtra(QrZxingActivity.TAG_ID, 0);
        QrZxingActivity activity = Robolectric.buildActivity(QrZxingActivity.class, intent).setup().get();
        CameraPreviewView visor = (CameraPreviewView) activity.findViewById(R.id.camera_preview);
        shadowOf(visor).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
        ShadowCamera camara = shadowOf(CamaraAbierta.abierta);

        camara.invokePreviewCallback(fotograma(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        String url = "http://concurso.example/qr?id=7";
        camara.invokePreviewCallback(fotograma(url));
        shadowOf(Looper.getMainLooper()).idle();
        Intent abierta = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), abierta.getComponent().getClassName());
        assertEquals(url, abierta.getStringExtra(WebViewActivity.TAG_URL));
        assertEquals(WebViewActivity.CONCURSO, abierta.getIntExtra(WebViewActivity.TAG_TIPO, -1));
        assertTrue(activity.isFinishing());
    }
}
