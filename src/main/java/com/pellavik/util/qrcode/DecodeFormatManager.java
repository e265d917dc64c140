/*
 * Maps a scan intent to the barcode formats the decoder may try. A null result adds no format
 * hint, so the reader is free to try every format.
 */
package com.pellavik.util.qrcode;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * Reads which barcode formats to decode from a scan intent's SCAN_MODE extra.
 */
public final class DecodeFormatManager {

    private DecodeFormatManager() {
    }

    /**
     * QR_CODE_MODE gives QR codes only; any other mode gives null, which decodes every format.
     */
    public static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
        // A missing extra or any other mode string falls through to null. The intent itself must
        // not be null.
        if ("QR_CODE_MODE".equals(intent.getStringExtra("SCAN_MODE"))) {
            Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
            formats.add(BarcodeFormat.QR_CODE);
            return formats;
        }
        return null;
    }
}
