/*
 * Tests Main three ways: running it as its own JVM in a temporary working directory and comparing
 * all it prints, calling assertLexed with System.out sent to a buffer, and parsing a program to
 * call assertWith and branchable directly. The tests that redirect System.out rely on restoreOut,
 * which puts back the stream saved when JUnit made the test instance.
 */
package com.google.caja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.caja.lexer.JsLexer;
import com.google.caja.lexer.JsTokenQueue;
import com.google.caja.parser.ParseTreeNode;
import com.google.caja.parser.js.Parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final PrintStream stdout = System.out;
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

  @After public void restoreOut() {
    System.setOut(stdout);
  }

  /** Runs Main as a program with dir as its working directory. */
  private static String run(File dir) throws Exception {
    // Uses the JVM and class path of the test run so that Main can be found; merging stderr puts
    // any error Main prints into the compared text.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "com.google.caja.Main")
        .directory(dir).redirectErrorStream(true).start();
    // Reads to the end of the stream before waitFor, so a child that prints a lot cannot block on
    // a full pipe.
    String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
    p.waitFor();
    return out;
  }

  private String print(String source) throws Exception {
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    Main.assertLexed(null, new JsLexer(Main.fromString(source)));
    return printed.toString("UTF-8");
  }

  private static List<String> tokens(String source) throws Exception {
    List<String> texts = new ArrayList<String>();
    JsLexer lexer = new JsLexer(Main.fromString(source));
    while (lexer.hasNext()) texts.add(lexer.next().text);
    return texts;
  }

  @Test public void printsTheFileThenReportsEachWith() throws Exception {
    File dir = tmp.newFolder();
    Files.writeString(new File(dir, "functions.js").toPath(), "refreshCrawler(\"http://a.example/\");\n"
        + "// source[1]: http://a.example/x.js\n// function f\n"
        + "with (document) { write(\"<b>hi</b>\"); }\n"
        + "if (ok) {\n  // source[2]: http://a.example/y.js\n  with (obj) { a = b }\n}\n"
        + "function g() { with (z) { q(); } }\n"
        + "refreshCrawler(\"http://b.example/\");\nwith (this) { y++ }\n");
    String printedFile = "refreshCrawler(\"http://a.example/\");\n"
        + "// source[1]: http://a.example/x.js\n// function f\n"
        + "with(document){\n  write(\"<b>hi</b>\");\n}\n"
        + "if(ok){\n  // source[2]: http://a.example/y.js\n  with(obj){\n    a=b\n  }\n}\n"
        + "function g(){\n  with(z){\n    q();\n  }\n}\n"
        + "refreshCrawler(\"http://b.example/\");\nwith(this){\n  y++\n}\n";
    // One report follows per with outside a function: the URL of the latest refreshCrawler, a
    // Count that restarts at 1 for each URL, the Refer of the latest source comment (kept across
    // the second refreshCrawler), and the with's line and column. The with is then printed with
    // its other comments; the source comment itself is left out.
    String reports = "URL : http://a.example/ Count : 1 Refer : http://a.example/x.js\n"
        + "  Position...  line : 4 , col : 1\n// function f\n"
        + "with(document){\n  write(\"<b>hi</b>\");\n}\n"
        + "URL : http://a.example/ Count : 2 Refer : http://a.example/y.js\n"
        + "  Position...  line : 7 , col : 3\nwith(obj){\n  a=b\n}\n"
        + "URL : http://b.example/ Count : 1 Refer : http://a.example/y.js\n"
        + "  Position...  line : 11 , col : 1\nwith(this){\n  y++\n}\n";
    assertEquals(printedFile + reports, run(dir));
    assertEquals("File functions.js not found.\n", run(tmp.newFolder()));
  }

  @Test public void lexedTokensArePrintedSoTheyLexBack() throws Exception {
    String source = "a = b / c / d; r = /[/]x\\/y/g.test(s) // tail\n"
        + "s = 'it\\'s' + \"q\\\"\"; /* block */ x = 1e3 + 0x1F - .5 + - -n\n"
        + "if (x) return\ny++";
    // The source mixes division with regular expressions, a slash inside a character class,
    // escaped quotes and three number forms; '- -n' must keep its space, because without it the
    // printed text would lex as '--'.
    String out = print(source);
    // The line break after return is kept, so y++ is not read as its operand when the text is
    // lexed again.
    assertEquals("a=b/c/d;\nr=/[/]x\\/y/g.test(s)\n// tail\ns='it\\'s'+\"q\\\"\";\n/* block */\n"
        + "x=1e3+0x1F-.5+- -n\nif(x)return\ny++\n", out);
    List<String> texts = tokens(source);
    assertEquals(List.of("a", "=", "b", "/", "c", "/", "d", ";", "r", "=", "/[/]x\\/y/g", "."),
        texts.subList(0, 12));
    assertTrue(texts.containsAll(List.of("// tail", "'it\\'s'", "\"q\\\"\"", "/* block */", ".5")));
    assertEquals(texts, tokens(out));
  }

  @Test public void assertWithReportsWithsInStatementsButNotInDeclarations() throws Exception {
    String source = "refreshCrawler('http://a/');\n"
        + "for (;;) { with (a) { with (b) x(); } }\n"
        + "function f() { with (d) {} }\n"
        + "refreshCrawler('http://b/');\n"
        + "label: with (e) {}\n";
    ParseTreeNode program = new Parser(new JsTokenQueue(new JsLexer(Main.fromString(source)))).parse();
    // These fields are static, so they are cleared to keep other tests' state out of the report.
    Main.currentURL = "";
    Main.referedURL = "";
    Main.latestWithURL = "";
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    Main.assertWith(program);
    String out = printed.toString("UTF-8");
    // Both nested withs in the for body are reported, at columns 12 and 23 with counts 1 and 2;
    // the with in f is not, and the labelled with after the second refreshCrawler starts again at
    // 1.
    assertTrue(out.startsWith("URL : http://a/ Count : 1 Refer : \n  Position...  line : 2 , col : 12\n"));
    assertTrue(out.contains("URL : http://a/ Count : 2 Refer : \n  Position...  line : 2 , col : 23\n"));
    assertTrue(out.contains("URL : http://b/ Count : 1 Refer : \n  Position...  line : 5 , col : 8\n"));
    assertFalse(out.contains("with(d)"));
    assertEquals(2, Main.sitesVisited);
    // Child 1 is the for statement and child 2 the function declaration; the last check takes the
    // call inside the first ExpressionStmt.
    assertTrue(Main.branchable(program.children().get(1)));
    assertFalse(Main.branchable(program.children().get(2)));
    assertFalse(Main.branchable(program.children().get(0).children().get(0)));
  }
}
