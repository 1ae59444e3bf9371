// Stand-in for Caja's ParseException, written for this project: the checked error of the lexer and
// parser.
package com.google.caja.lexer;

public class ParseException extends Exception {
  public ParseException(String message) {
    super(message);
  }
}
