// Stand-in for Caja's JsTokenQueue, written for this project: the code tokens of a lexer, each with
// the comments just before it.
package com.google.caja.lexer;

import java.util.ArrayList;
import java.util.List;

public final class JsTokenQueue {
  /** The code tokens in source order. */
  public final List<Token<JsTokenType>> tokens = new ArrayList<Token<JsTokenType>>();
  /** Entry i holds the comments just before token i; the last entry, those after the last token. */
  public final List<List<Token<JsTokenType>>> comments = new ArrayList<List<Token<JsTokenType>>>();

  public JsTokenQueue(JsLexer lexer) throws ParseException {
    List<Token<JsTokenType>> before = new ArrayList<Token<JsTokenType>>();
    while (lexer.hasNext()) {
      Token<JsTokenType> t = lexer.next();
      if (t.type == JsTokenType.COMMENT) {
        before.add(t);
      } else {
        tokens.add(t);
        comments.add(before);
        before = new ArrayList<Token<JsTokenType>>();
      }
    }
    comments.add(before);
  }
}
