// Stand-in for Caja's TokenType, written for this project: marks the kinds of token.
package com.google.caja.lexer;

public interface TokenType {
}
