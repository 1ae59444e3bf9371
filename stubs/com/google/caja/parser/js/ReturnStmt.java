// Stand-in for Caja's ReturnStmt, written for this project: a return statement.
package com.google.caja.parser.js;

public final class ReturnStmt extends AbstractStatement {
}
