/*
 * Abstract hook receiving a request code, the requested permissions and their grant results.
 */
package com.renlaria.jupiter.toolbox.callback;

public abstract class PermissionResultCallback {

	protected abstract void onPermissionResult(int requestCode,
                                               String permission[], int[] grantResults);
}
