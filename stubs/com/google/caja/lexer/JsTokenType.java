// Stand-in for Caja's JsTokenType, written for this project: the kinds of token JsLexer makes.
package com.google.caja.lexer;

public enum JsTokenType implements TokenType {
  COMMENT,
  STRING,
  REGEXP,
  NUMBER,
  WORD,
  KEYWORD,
  PUNCTUATION
}
