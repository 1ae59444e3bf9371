// Stand-in for Caja's Reference, written for this project: a plain name.
package com.google.caja.parser.js;

import com.google.caja.parser.ParseTreeNode;

public final class Reference extends ParseTreeNode {
  private final String name;

  Reference(String name) {
    this.name = name;
  }

  public String getIdentifierName() {
    return name;
  }
}
