// Stand-in for Caja's ContinueStmt, written for this project: a continue statement.
package com.google.caja.parser.js;

public final class ContinueStmt extends AbstractStatement {
}
