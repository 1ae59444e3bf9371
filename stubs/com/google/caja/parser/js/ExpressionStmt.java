// Stand-in for Caja's ExpressionStmt, written for this project: its child is its expression.
package com.google.caja.parser.js;

public final class ExpressionStmt extends AbstractStatement {
}
