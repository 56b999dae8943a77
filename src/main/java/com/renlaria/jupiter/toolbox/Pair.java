/*
 * Holds two values fixed at construction, read through getFirst and getSecond.
 */
package com.renlaria.jupiter.toolbox;

public class Pair<F,S> {

  private F first;
  private S second;

  public Pair(F first, S second) {
    this.first = first;
    this.second = second;
  }

  public F getFirst() {
    return first;
  }

  public S getSecond() {
    return second;
  }
}
