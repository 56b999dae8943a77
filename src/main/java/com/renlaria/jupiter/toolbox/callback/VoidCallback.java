/*
 * Abstract callback with a single hook, call, that takes no arguments.
 */
package com.renlaria.jupiter.toolbox.callback;

public abstract class VoidCallback {
	
	protected abstract void call();
}
