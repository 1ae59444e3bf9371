// Stand-in for Caja's JsPrettyPrinter, written for this project: lays tokens out one statement a
// line, indented two spaces a brace level, so that the text lexes back to the same tokens.
package com.google.caja.render;

import com.google.caja.lexer.FilePosition;

public final class JsPrettyPrinter {
  private final Concatenator out;
  private final StringBuilder line = new StringBuilder();
  private FilePosition pos;
  private String last;
  private int lastLine, indent, parens, forParens = -1;
  private boolean breakNext;

  public JsPrettyPrinter(Concatenator out) {
    this.out = out;
  }

  /** The source position of the token consumed next. */
  public void mark(FilePosition pos) {
    this.pos = pos;
  }

  public void consume(String text) {
    boolean comment = text.startsWith("//") || text.startsWith("/*");
    if (text.equals("}") && indent > 0) indent--;
    // A break the source has between something that may end a statement and something that may
    // begin one stays, since a semicolon may have been left to it.
    if (line.length() > 0 && (comment || text.equals("}")
        || breakNext && !(last.equals("}") && text.matches("[;,)\\].]"))
        || pos != null && pos.startLineNo() > lastLine && ends(last) && begins(text))) {
      out.out.append(line).append('\n');
      line.setLength(0);
    }
    if (line.length() == 0) {
      for (int i = 0; i < indent; i++) line.append("  ");
    } else if (spaceNeeded(last, text)) {
      line.append(' ');
    }
    line.append(text);
    if (text.equals("(")) {
      if ("for".equals(last)) forParens = parens;
      parens++;
    } else if (text.equals(")") && parens > 0 && --parens == forParens) {
      forParens = -1;
    } else if (text.equals("{")) {
      indent++;
    }
    breakNext = comment || text.matches("[{}]") || text.equals(";") && forParens < 0;
    last = text;
    if (pos != null) lastLine = pos.startLineNo() + text.length() - text.replace("\n", "").length();
  }

  /** Writes out the line still held. */
  public void noMoreTokens() {
    out.out.append(line);
    line.setLength(0);
  }

  /** Whether the two tokens would lex as others when written together. */
  private static boolean spaceNeeded(String a, String b) {
    char x = a.charAt(a.length() - 1), y = b.charAt(0);
    return (word(x) || regex(a)) && word(y)
        || Character.isDigit(a.charAt(0)) && y == '.'
        || (x == '+' || x == '-') && y == x
        || x == '/' && (y == '/' || y == '*');
  }

  private static boolean ends(String t) {
    return !punctuation(t) || t.matches("[)\\]}]|\\+\\+|--");
  }

  private static boolean begins(String t) {
    return !punctuation(t) || t.matches("[(\\[{!~+-]|\\+\\+|--");
  }

  private static boolean punctuation(String t) {
    char c = t.charAt(0);
    return !(word(c) || c == '"' || c == '\'' || regex(t)
        || c == '.' && t.length() > 1 && Character.isDigit(t.charAt(1)));
  }

  private static boolean regex(String t) {
    return t.charAt(0) == '/' && t.length() > 2;
  }

  private static boolean word(char c) {
    return Character.isJavaIdentifierPart(c);
  }
}
