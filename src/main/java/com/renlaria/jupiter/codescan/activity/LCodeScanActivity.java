/*
 * Subclasses CodeScanActivity without changes, so it behaves identically.
 */
package com.renlaria.jupiter.codescan.activity;

public class LCodeScanActivity extends CodeScanActivity{


}
