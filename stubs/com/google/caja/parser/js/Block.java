// Stand-in for Caja's Block, written for this project: a block, or the whole program: its children
// are its statements.
package com.google.caja.parser.js;

public final class Block extends AbstractStatement {
}
