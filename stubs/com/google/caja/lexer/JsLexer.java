// Stand-in for Caja's JsLexer, written for this project: splits JavaScript source into tokens,
// comments included.
package com.google.caja.lexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class JsLexer extends AbstractTokenStream<JsTokenType> {
  private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList((
      "await break case catch class const continue debugger default delete do else export extends"
      + " false finally for function if import in instanceof new null return super switch this"
      + " throw true try typeof var void while with yield").split(" ")));
  /** Longest first, so the first that matches is the longest match. */
  private static final String[] PUNCTUATORS = {
      ">>>=", "...", "===", "!==", "<<=", ">>=", ">>>", "**=", "&&=", "||=", "??=",
      "=>", "==", "!=", "<=", ">=", "&&", "||", "??", "?.", "++", "--", "+=", "-=", "*=", "/=",
      "%=", "&=", "|=", "^=", "<<", ">>", "**"};

  private final String s;
  private int i, line = 1, col = 1;
  private Token<JsTokenType> lastCode;

  public JsLexer(CharProducer cp) {
    s = cp.text;
  }

  @Override
  protected Token<JsTokenType> produce() throws ParseException {
    while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == '\u00a0'
        || s.charAt(i) == '\ufeff')) {
      advance(i + 1);
    }
    if (i >= s.length()) return null;
    char c = s.charAt(i), d = i + 1 < s.length() ? s.charAt(i + 1) : 0;
    int e = i + 1;
    JsTokenType type = JsTokenType.PUNCTUATION;
    if (c == '/' && d == '/') {
      type = JsTokenType.COMMENT;
      while (e < s.length() && s.charAt(e) != '\n' && s.charAt(e) != '\r') e++;
    } else if (c == '/' && d == '*') {
      type = JsTokenType.COMMENT;
      e = s.indexOf("*/", i + 2) + 2;
      if (e < 2) throw new ParseException("Unterminated comment" + at());
    } else if (c == '"' || c == '\'' || c == '/' && regexAllowed()) {
      type = c == '/' ? JsTokenType.REGEXP : JsTokenType.STRING;
      boolean inClass = false;
      for (char x = 0; x != c || inClass; ) {
        if (e >= s.length() || s.charAt(e) == '\n' || s.charAt(e) == '\r') {
          String what = c == '/' ? "regular expression" : "string";
          throw new ParseException("Unterminated " + what + at());
        }
        x = s.charAt(e++);
        if (x == '\\') {
          e += s.startsWith("\r\n", e) ? 2 : 1;
          x = 0;
        } else if (type == JsTokenType.REGEXP && (x == '[' || x == ']')) {
          inClass = x == '[';
        }
      }
      while (type == JsTokenType.REGEXP && e < s.length()
          && Character.isJavaIdentifierPart(s.charAt(e))) {
        e++;
      }
    } else if (digit(c) || c == '.' && digit(d)) {
      // Integer and decimal literals alike get the one NUMBER type here, while Caja's own lexer
      // gives them the separate INTEGER and FLOAT types.
      type = JsTokenType.NUMBER;
      if (c == '0' && (d == 'x' || d == 'X')) {
        e = digits(i + 2, 16);
      } else {
        e = digits(i, 10);
        if (e < s.length() && s.charAt(e) == '.') e = digits(e + 1, 10);
        if (e < s.length() && (s.charAt(e) == 'e' || s.charAt(e) == 'E')) {
          int f = e + 1;
          if (f < s.length() && (s.charAt(f) == '+' || s.charAt(f) == '-')) f++;
          if (f < s.length() && digit(s.charAt(f))) e = digits(f, 10);
        }
      }
    } else if (Character.isJavaIdentifierStart(c)) {
      e = i;
      while (e < s.length() && Character.isJavaIdentifierPart(s.charAt(e))) e++;
      type = KEYWORDS.contains(s.substring(i, e)) ? JsTokenType.KEYWORD : JsTokenType.WORD;
    } else {
      for (String p : PUNCTUATORS) {
        // "?." before a digit is a conditional followed by a number such as .5
        if (s.startsWith(p, i)
            && !(p.equals("?.") && i + 2 < s.length() && digit(s.charAt(i + 2)))) {
          e = i + p.length();
          break;
        }
      }
    }
    FilePosition pos = new FilePosition(line, col);
    Token<JsTokenType> t = new Token<JsTokenType>(s.substring(i, e), type, pos);
    advance(e);
    if (type != JsTokenType.COMMENT) lastCode = t;
    return t;
  }

  /** A slash starts a regular expression unless the token before it ends an operand. */
  private boolean regexAllowed() {
    if (lastCode == null) return true;
    String t = lastCode.text;
    switch (lastCode.type) {
      case PUNCTUATION: return !t.matches("[)\\]]|\\+\\+|--");
      case KEYWORD: return !t.matches("this|super|null|true|false");
      default: return false;
    }
  }

  private String at() {
    return " at line " + line + ", col " + col;
  }

  private static boolean digit(char c) {
    return c >= '0' && c <= '9';
  }

  private int digits(int from, int radix) {
    while (from < s.length() && s.charAt(from) < 128 && Character.digit(s.charAt(from), radix) >= 0) {
      from++;
    }
    return from;
  }

  private void advance(int to) {
    for (; i < to; i++) {
      if (s.charAt(i) == '\n') {
        line++;
        col = 1;
      } else {
        col++;
      }
    }
  }
}
