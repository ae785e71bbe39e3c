/*
 * Hosts a barcode scanner view whose CaptureManager drives the camera and decoding. onCreate
 * builds the manager from the launching intent, and each later lifecycle, saved-state and
 * permission callback is passed on to it so the camera opens, pauses and closes with the screen.
 */
package com.mellevan.withsea.qr;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

/**
 * QR scan screen used as the capture activity of an IntentIntegrator scan (coupon code). The
 * CaptureManager returns the scanned text the usual way, so the caller reads it with
 * IntentIntegrator.parseActivityResult.
 */
public class ZxingActivity extends WSAppCompatActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.qr_zxing_activity);
            barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.qr_barcode_scanner);
            capture = new CaptureManager(this, barcodeScannerView);
            // Reads the scan options from the intent that started this screen and restores any
            // saved state before decoding starts.
            capture.initializeFromIntent(getIntent(), savedInstanceState);
            // Asks for a single decode, after which the manager returns the scanned text to the
            // caller.
            capture.decode();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager keep its own state in the bundle, which initializeFromIntent reads back
        // when the screen is recreated.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key; only keys it does not consume reach
        // the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
