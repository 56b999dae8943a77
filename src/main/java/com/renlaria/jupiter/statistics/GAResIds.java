/*
 * Holds a styleable attribute array and its elementId index.
 */
package com.renlaria.jupiter.statistics;

public final class GAResIds {
  public static final class Attr {
    public static final int[] JupiterGA = new int[]{0x7f03007c};
    public static final int JupiterGA_elementId = 0;
  }
}
