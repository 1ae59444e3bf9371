// Stand-in for Caja's FilePosition, written for this project: where a token starts.
package com.google.caja.lexer;

public final class FilePosition {
  private final int line, col;

  FilePosition(int line, int col) {
    this.line = line;
    this.col = col;
  }

  /** The 1-based line of the first character. */
  public int startLineNo() { return line; }

  /** The 1-based column of the first character. */
  public int startCharInLine() { return col; }
}
