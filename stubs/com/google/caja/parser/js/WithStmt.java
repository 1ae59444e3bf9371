// Stand-in for Caja's WithStmt, written for this project: its children are the object expression,
// then the body statement.
package com.google.caja.parser.js;

public final class WithStmt extends AbstractStatement {
}
