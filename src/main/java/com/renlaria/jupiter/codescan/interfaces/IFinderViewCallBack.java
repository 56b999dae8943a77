/*
 * Receives candidate ZXing result points one at a time as they are found.
 */
package com.renlaria.jupiter.codescan.interfaces;

import com.google.zxing.ResultPoint;

public interface IFinderViewCallBack {
	public void addPossibleResultPoint(ResultPoint point);
}
