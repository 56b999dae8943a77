/*
 * IllegalStateException subtype carrying only a message, visible inside this package.
 */
package com.renlaria.jupiter.bee;

class CancelledException extends IllegalStateException {
    public CancelledException(String name) {
        super(name);
    }
}
