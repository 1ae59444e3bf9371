// Stand-in written for this project, in the place of Caja's other statement classes: if/else,
// loops, try, switch, labelled and empty statements; its children are its nested statements.
package com.google.caja.parser.js;

public final class OtherStmt extends AbstractStatement {
}
