// Stand-in for Caja's StringLiteral, written for this project: a string literal, valued by its
// unquoted text.
package com.google.caja.parser.js;

import com.google.caja.parser.ParseTreeNode;

public final class StringLiteral extends ParseTreeNode {
  private final String value;

  StringLiteral(String value) {
    this.value = value;
  }

  @Override
  public String getValue() {
    return value;
  }
}
