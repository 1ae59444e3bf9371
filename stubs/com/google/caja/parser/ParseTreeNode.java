// Stand-in for Caja's ParseTreeNode, written for this project: a node of the parse tree over a run
// of code tokens in a JsTokenQueue.
package com.google.caja.parser;

import com.google.caja.lexer.FilePosition;
import com.google.caja.lexer.JsTokenQueue;
import com.google.caja.lexer.JsTokenType;
import com.google.caja.lexer.Token;
import com.google.caja.render.JsPrettyPrinter;
import com.google.caja.reporting.RenderContext;

import java.util.ArrayList;
import java.util.List;

public class ParseTreeNode {
  private final List<ParseTreeNode> children = new ArrayList<ParseTreeNode>();
  private JsTokenQueue queue;
  private int start, end;

  /** Called once by the parser: the node covers code tokens start to end - 1 of the queue. */
  public ParseTreeNode cover(JsTokenQueue queue, int start, int end, List<ParseTreeNode> children) {
    this.queue = queue;
    this.start = start;
    this.end = end;
    this.children.addAll(children);
    return this;
  }

  public List<ParseTreeNode> children() {
    return children;
  }

  public Object getValue() {
    return null;
  }

  /** The comments just before the node's first token, in source order. */
  public List<Token<JsTokenType>> getComments() {
    return queue.comments.get(start);
  }

  public FilePosition getFilePosition() {
    return start < end ? queue.tokens.get(start).pos : null;
  }

  /** Hands the node's tokens, with the comments among them, to the printer. */
  public void render(RenderContext rc) {
    JsPrettyPrinter pp = rc.out;
    for (int i = start; i < end; i++) {
      if (i > start) {
        for (Token<JsTokenType> comment : queue.comments.get(i)) print(pp, comment);
      }
      print(pp, queue.tokens.get(i));
    }
  }

  private static void print(JsPrettyPrinter pp, Token<JsTokenType> t) {
    pp.mark(t.pos);
    pp.consume(t.text);
  }
}
