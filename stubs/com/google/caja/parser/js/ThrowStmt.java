// Stand-in for Caja's ThrowStmt, written for this project: a throw statement.
package com.google.caja.parser.js;

public final class ThrowStmt extends AbstractStatement {
}
