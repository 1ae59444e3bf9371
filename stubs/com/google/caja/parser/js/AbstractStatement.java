// Stand-in for Caja's AbstractStatement, written for this project: the base of every statement.
package com.google.caja.parser.js;

import com.google.caja.parser.ParseTreeNode;

public abstract class AbstractStatement extends ParseTreeNode {
}
