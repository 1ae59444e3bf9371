// Stand-in for Caja's DebuggerStmt, written for this project: a debugger statement.
package com.google.caja.parser.js;

public final class DebuggerStmt extends AbstractStatement {
}
