/*
 * Scanner callbacks: one call per device found, one on failure with a message, and status changes
 * between scanning and finished.
 */
package com.android.lanvofen.blecorelib.scanner;

/**
 * Receives what Scanner finds.
 */
public interface OnScannerDeviceListener {
    void onScanResult(ExtendedBluetoothDevice device);

    void onScanFailure(String errorMsg);

    void onScannerStatus(ScannerStatus status);

    /**
     * SCANNING is reported while a scan runs; SCANS_COMPLETION is reported once it ends.
     */
    enum ScannerStatus {
        SCANNING, SCANS_COMPLETION
    }
}
