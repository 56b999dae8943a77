/*
 * The two calls a scan view makes into its host page: hand over a decoded result, and redraw the
 * viewfinder overlay.
 */
package com.renlaria.jupiter.codescan.interfaces;

import com.renlaria.jupiter.codescan.ScanResult;

/**
 * Implemented by the page that hosts a JupiterCodeScanView. handleDecodeResult runs on the main
 * thread with a valid result; drawViewfinder runs on the scan thread each time focus is requested.
 */
public interface ICodeScanCallBack {
	public void handleDecodeResult(ScanResult result);

	public void drawViewfinder();
}
