// Stand-in for Caja's Operation, written for this project: a call, with the callee as child 0 and
// then one child per argument.
package com.google.caja.parser.js;

import com.google.caja.parser.ParseTreeNode;

public final class Operation extends ParseTreeNode {
  private final Operator operator;

  Operation(Operator operator) {
    this.operator = operator;
  }

  public static boolean is(ParseTreeNode node, Operator operator) {
    return node instanceof Operation && ((Operation) node).operator == operator;
  }
}
