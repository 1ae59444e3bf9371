// Stand-in for Caja's Declaration, written for this project: a var, let, const or function
// declaration.
package com.google.caja.parser.js;

public final class Declaration extends AbstractStatement {
}
