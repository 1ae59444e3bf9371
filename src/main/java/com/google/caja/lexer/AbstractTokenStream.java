package com.google.caja.lexer;

import java.util.NoSuchElementException;

/**
 * A simple token stream implementation that makes producing tokens one at a time
 * simpler.  A subclass just needs to override {@link #produce}.
 */
abstract class AbstractTokenStream<T extends TokenType>
    implements TokenStream<T> {
  private Token<T> tok;

  public final boolean hasNext() throws ParseException {
    // The token is buffered so repeated hasNext calls consume nothing.
    if (tok == null) { tok = produce(); }
    return tok != null;
  }
  public Token<T> next() throws ParseException {
    if (tok == null) { tok = produce(); }
    Token<T> result = tok;
    // A null from produce marks the end of the stream.
    if (result == null) { throw new NoSuchElementException(); }
    tok = null;
    return result;
  }

  protected abstract Token<T> produce() throws ParseException;
}
