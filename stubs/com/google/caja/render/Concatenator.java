// Stand-in for Caja's Concatenator, written for this project: the buffer a printer writes to.
package com.google.caja.render;

public final class Concatenator {
  final StringBuilder out;

  public Concatenator(StringBuilder out) {
    this.out = out;
  }
}
