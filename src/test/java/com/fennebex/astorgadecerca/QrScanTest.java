package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.fennebex.astorgadecerca.ui.activitys.ActivityPrincipal;
import com.fennebex.astorgadecerca.ui.activitys.QrZxingActivity;
import com.fennebex.astorgadecerca.util.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.shyyko.zxing.quick.camera.view.CameraPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The QR reader, opened from the side menu, opens the page of a contest QR whose ficha exists; other QR codes are refused. */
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

    /** Holds a frame with the QR code of texto (none if null) in front of the reader's camera. */
    private static void mostrar(QrZxingActivity lector, String texto) throws Exception {
        CameraPreviewView visor = (CameraPreviewView) lector.findViewById(R.id.camera_preview);
        shadowOf(visor).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
        shadowOf(CamaraAbierta.abierta).invokePreviewCallback(fotograma(texto));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void elLectorDelMenuAbreElConcursoDeUnaFichaYRechazaOtrosQr() throws Exception {
        com.fennebex.astorgadecerca.Config.lector_qr_activo = false; // as in a fresh process: no reader open
        Anfitrion.concederPermisos();
        Anfitrion.servicios();
        Activity principal = Anfitrion.abrir(new Intent(Anfitrion.app(), ActivityPrincipal.class));
        principal.findViewById(R.id.qr_menu).performClick();
        Intent alLector = shadowOf(Anfitrion.app()).getNextStartedActivity();
        QrZxingActivity lector = (QrZxingActivity) Anfitrion.abrir(alLector);

        mostrar(lector, null);
        assertNull(shadowOf(Anfitrion.app()).peekNextStartedActivity());
        String base = "http://concurso.example/concurso.php?";
        mostrar(lector, base + Base64.encodeToString("uhHJk2sidficha=701uhHJk2s".getBytes("UTF-8"), Base64.NO_WRAP));
        assertTrue(lector.isFinishing());
        WebView web = Anfitrion.siguiente().findViewById(R.id.web_view);
        String conTerminal = "uhHJk2sidficha=701&idterminal=" + Util.getDireccionMac(lector) + "uhHJk2s";
        assertEquals(base + Base64.encodeToString(conTerminal.getBytes("UTF-8"), Base64.DEFAULT), shadowOf(web).getLastLoadedUrl());

        // the menu opens the reader again once the first one has gone
        mostrar((QrZxingActivity) Anfitrion.abrir(alLector), "http://www.example.com/otra-cosa");
        assertTrue(Anfitrion.siguiente().isFinishing());
        assertEquals("QR Invalido", ShadowToast.getTextOfLatestToast());
    }
}
