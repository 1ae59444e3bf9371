// Stand-in for Caja's InputSource, written for this project: the file that text comes from.
package com.google.caja.lexer;

import java.io.File;

public final class InputSource {
  private final File file;

  public InputSource(File file) {
    this.file = file;
  }
}
