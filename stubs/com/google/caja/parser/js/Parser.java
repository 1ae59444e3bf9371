// Stand-in for Caja's JavaScript Parser, written for this project: builds the statement tree of a
// program; expressions other than calls, names and strings stay plain nodes over their tokens.
package com.google.caja.parser.js;

import com.google.caja.lexer.JsTokenQueue;
import com.google.caja.lexer.JsTokenType;
import com.google.caja.lexer.ParseException;
import com.google.caja.lexer.Token;
import com.google.caja.parser.ParseTreeNode;

import java.util.ArrayList;
import java.util.List;

public class Parser {
  private final JsTokenQueue q;
  private int p;

  public Parser(JsTokenQueue q) {
    this.q = q;
  }

  /** The program's statements, its leading string statements gathered in a DirectivePrologue. */
  public Block parse() throws ParseException {
    List<ParseTreeNode> kids = new ArrayList<ParseTreeNode>();
    while (p < q.tokens.size() && q.tokens.get(p).type == JsTokenType.STRING) {
      int s = p;
      ParseTreeNode st = statement();
      if (!(st.children().get(0) instanceof StringLiteral)) {
        p = s;
        break;
      }
      kids.add(st);
    }
    if (!kids.isEmpty()) {
      ParseTreeNode prologue = cover(new DirectivePrologue(), 0, p, kids);
      kids = new ArrayList<ParseTreeNode>();
      kids.add(prologue);
    }
    while (p < q.tokens.size()) kids.add(statement());
    return (Block) cover(new Block(), 0, p, kids);
  }

  private ParseTreeNode statement() throws ParseException {
    int s = p;
    String t = text(p);
    List<ParseTreeNode> kids = new ArrayList<ParseTreeNode>();
    if (q.tokens.get(p).type == JsTokenType.WORD && p + 1 < q.tokens.size()
        && text(p + 1).equals(":")) {
      p += 2;
      kids.add(statement());
      return cover(new OtherStmt(), s, p, kids);
    }
    switch (t) {
      case "{":
        p++;
        while (!is("}")) kids.add(statement());
        p++;
        return cover(new Block(), s, p, kids);
      case ";":
        p++;
        return cover(new OtherStmt(), s, p, kids);
      case "with":
        p++;
        int open = p;
        skip();
        kids.add(expression(open + 1, p - 1));
        kids.add(statement());
        return cover(new WithStmt(), s, p, kids);
      // The declaration gets no children here: the parser steps over the names and initializers,
      // whereas Caja's parser keeps the declared name and any initializer as children.
      case "var": case "let": case "const":
        p = end(p + 1, false);
        semicolon();
        return cover(new Declaration(), s, p, kids);
      case "function":
        p++;
        if (is("*")) p++;
        if (!is("(")) p++;
        skip();
        skip();
        // The name, parameters and body are stepped over, so a function declaration has no
        // children and withs in its body are not part of the tree; Caja's parser keeps the
        // function body as nodes beneath the declaration.
        return cover(new Declaration(), s, p, kids);
      case "return": case "throw": case "break": case "continue": case "debugger":
        p++;
        // nothing of the statement may follow a line break here
        if (p < q.tokens.size() && !is(";") && !is("}") && !lineBreakBefore(p)) p = end(p, false);
        semicolon();
        return cover(t.equals("return") ? new ReturnStmt() : t.equals("throw") ? new ThrowStmt()
            : t.equals("break") ? new BreakStmt() : t.equals("continue") ? new ContinueStmt()
            : new DebuggerStmt(), s, p, kids);
      case "if":
        p++;
        skip();
        kids.add(statement());
        if (is("else")) {
          p++;
          kids.add(statement());
        }
        return cover(new OtherStmt(), s, p, kids);
      // Only the body becomes a child and the bracketed header is skipped, as with the condition
      // of if; Caja's parser keeps loop headers and conditions as child nodes.
      case "for": case "while":
        p++;
        skip();
        kids.add(statement());
        return cover(new OtherStmt(), s, p, kids);
      case "do":
        p++;
        kids.add(statement());
        expect("while");
        skip();
        if (is(";")) p++;
        return cover(new OtherStmt(), s, p, kids);
      case "try":
        p++;
        kids.add(statement());
        if (is("catch")) {
          p++;
          if (is("(")) skip();
          kids.add(statement());
        }
        if (is("finally")) {
          p++;
          kids.add(statement());
        }
        return cover(new OtherStmt(), s, p, kids);
      case "switch":
        p++;
        skip();
        expect("{");
        while (!is("}")) {
          if (is("case")) {
            p = end(p + 1, true);
            expect(":");
          } else if (is("default")) {
            p++;
            expect(":");
          } else {
            kids.add(statement());
          }
        }
        p++;
        return cover(new OtherStmt(), s, p, kids);
      default:
        p = end(p, false);
        if (p == s) throw error("Unexpected " + t, s);
        kids.add(expression(s, p));
        semicolon();
        return cover(new ExpressionStmt(), s, p, kids);
    }
  }

  /**
   * A call of a name or member chain becomes an Operation, a name a Reference, a string a
   * StringLiteral; any other expression stays one plain node.
   */
  private ParseTreeNode expression(int a, int b) throws ParseException {
    List<ParseTreeNode> kids = new ArrayList<ParseTreeNode>();
    Token<JsTokenType> t = q.tokens.get(a);
    if (b - a == 1 && t.type == JsTokenType.WORD) return cover(new Reference(t.text), a, b, kids);
    if (b - a == 1 && t.type == JsTokenType.STRING) {
      return cover(new StringLiteral(t.text.substring(1, t.text.length() - 1)), a, b, kids);
    }
    int depth = 0, open = -1;
    boolean callee = true;
    for (int i = a; i < b; i++) {
      String x = text(i);
      if (depth == 0) {
        if (x.equals("(") || x.equals("[")) {
          open = i;
        } else if (!x.equals(".") && !x.equals("?.") && !x.equals("this")
            && q.tokens.get(i).type != JsTokenType.WORD) {
          callee = false;
        }
      }
      depth += depth(x);
    }
    if (callee && open > a && text(open).equals("(") && text(b - 1).equals(")")) {
      kids.add(expression(a, open));
      depth = 0;
      for (int i = open + 1, from = i; i < b; i++) {
        String x = text(i);
        if (depth == 0 && (x.equals(",") || i == b - 1)) {
          if (i > from) kids.add(expression(from, i));
          from = i + 1;
        }
        depth += depth(x);
      }
      return cover(new Operation(Operator.FUNCTION_CALL), a, b, kids);
    }
    return cover(new ParseTreeNode(), a, b, kids);
  }

  /**
   * Where the expression that starts at i ends: before a ';' or a closing bracket of its
   * surroundings, before a ':' when colon is set and no '?' waits for it, or before a line break
   * at which a semicolon is inserted.
   */
  private int end(int i, boolean colon) throws ParseException {
    int depth = 0, questions = 0;
    for (int start = i; i < q.tokens.size(); i++) {
      String t = text(i);
      if (depth == 0) {
        if (t.equals(";") || depth(t) < 0) return i;
        if (i > start && lineBreakBefore(i) && !continues(i)) return i;
        if (colon && t.equals(":") && questions-- == 0) return i;
        if (t.equals("?")) questions++;
      }
      depth += depth(t);
    }
    return i;
  }

  /** Whether the expression goes on over the line break before token i. */
  private boolean continues(int i) {
    Token<JsTokenType> a = q.tokens.get(i - 1), b = q.tokens.get(i);
    return a.type == JsTokenType.PUNCTUATION && !a.text.matches("[)\\]}]|\\+\\+|--")
        || b.type == JsTokenType.PUNCTUATION && !b.text.matches("[{}!~;]|\\+\\+|--")
        || a.text.matches("in|instanceof|typeof|new|delete|void")
        || b.text.matches("in|instanceof");
  }

  private boolean lineBreakBefore(int i) {
    Token<JsTokenType> a = q.tokens.get(i - 1);
    int lines = a.text.length() - a.text.replace("\n", "").length();
    return q.tokens.get(i).pos.startLineNo() > a.pos.startLineNo() + lines;
  }

  /** Ends a statement at ';', before '}', at the end, or at a line break. */
  private void semicolon() throws ParseException {
    if (is(";")) {
      p++;
    } else if (p < q.tokens.size() && !is("}") && !lineBreakBefore(p)) {
      throw error("Expected ;", p);
    }
  }

  /** Moves past the bracket that opens at p and all up to its match. */
  private void skip() throws ParseException {
    if (depth(text(p)) <= 0) throw error("Expected a bracket", p);
    for (int depth = 0; ; ) {
      depth += depth(text(p++));
      if (depth == 0) return;
    }
  }

  private void expect(String t) throws ParseException {
    if (!is(t)) throw error("Expected " + t, p);
    p++;
  }

  private boolean is(String t) {
    return p < q.tokens.size() && q.tokens.get(p).text.equals(t);
  }

  private String text(int i) throws ParseException {
    if (i >= q.tokens.size()) throw new ParseException("Unexpected end of input");
    return q.tokens.get(i).text;
  }

  private ParseException error(String message, int i) {
    Token<JsTokenType> t = q.tokens.get(Math.min(i, q.tokens.size() - 1));
    return new ParseException(
        message + " at line " + t.pos.startLineNo() + ", col " + t.pos.startCharInLine());
  }

  private static int depth(String t) {
    return t.length() != 1 ? 0 : "([{".contains(t) ? 1 : ")]}".contains(t) ? -1 : 0;
  }

  private ParseTreeNode cover(ParseTreeNode n, int start, int end, List<ParseTreeNode> kids) {
    return n.cover(q, start, end, kids);
  }
}
