/*
 * Bee callbacks: flyPrepare may veto; the rest arrive on the main thread.
 */
package com.renlaria.jupiter.bee;

public interface BeeListener {
    boolean flyPrepare(Bee bee);
    void flyStart(Bee bee);
    void flying(Bee bee, int byteWritten, int total);
    void flyEnd(Bee bee);
}
