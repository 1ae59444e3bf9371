// Stand-in for Caja's Operator, written for this project: the one operator the parser tells apart.
package com.google.caja.parser.js;

public enum Operator {
  FUNCTION_CALL
}
