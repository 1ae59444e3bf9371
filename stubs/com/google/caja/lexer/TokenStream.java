// Stand-in for Caja's TokenStream, written for this project.
package com.google.caja.lexer;

public interface TokenStream<T extends TokenType> {
  boolean hasNext() throws ParseException;
  Token<T> next() throws ParseException;
}
