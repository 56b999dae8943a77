/*
 * Adapts ZXing's ResultPointCallback to IFinderViewCallBack: each point the decoder reports
 * through foundPossibleResultPoint is passed straight on to the wrapped callback.
 */
package com.renlaria.jupiter.codescan.interfaces;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewFinderResultPointCallback implements
		ResultPointCallback {
	private IFinderViewCallBack pointDecodeCallBack;

	public ViewFinderResultPointCallback(IFinderViewCallBack pointDecodeCallBack) {
		this.pointDecodeCallBack = pointDecodeCallBack;
	}

	public void foundPossibleResultPoint(ResultPoint point) {
		pointDecodeCallBack.addPossibleResultPoint(point);
	}

}
