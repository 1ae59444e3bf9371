// Stand-in for Caja's Token, written for this project: a token's text, kind and position.
package com.google.caja.lexer;

public final class Token<T extends TokenType> {
  public final String text;
  public final T type;
  public final FilePosition pos;

  Token(String text, T type, FilePosition pos) {
    this.text = text;
    this.type = type;
    this.pos = pos;
  }
}
