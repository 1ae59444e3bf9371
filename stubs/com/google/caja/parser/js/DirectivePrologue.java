// Stand-in for Caja's DirectivePrologue, written for this project: the leading string statements of
// a program, such as "use strict".
package com.google.caja.parser.js;

public final class DirectivePrologue extends AbstractStatement {
}
