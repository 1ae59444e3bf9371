// Stand-in for Caja's BreakStmt, written for this project: a break statement.
package com.google.caja.parser.js;

public final class BreakStmt extends AbstractStatement {
}
