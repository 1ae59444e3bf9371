/*
 * Tests ClassifyWith. Its main reads each site's _with.js and _staticSource.js files under origin
 * and writes a CSV row per site plus summary lines; classify picks a SourceType for the text of
 * one with statement.
 */
package com.google.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.javascript.ClassifyWith.SourceType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassifyWithTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void sitesAreSummedByKind() throws Exception {
    File dir = tmp.newFolder();
    new File(dir, "classify/sites").mkdirs();
    String dom = "with (document) {\n  write(1);\n}\n\r\n";
    Files.writeString(new File(dir, "s1_with.js").toPath(),
        "With index [1] : [3] : Executed : 0\r\nURL : http://a/ Refer : http://a/z.js\r\n" + dom
        + "With index [2] : [1][2] : Executed : 5\r\nURL : http://a/ Refer : http://a/x.js\r\n"
        + "with (this) {\n  x.push(1);\n}\n\r\n**** Summary ****\r\n");
    Files.writeString(new File(dir, "s1_staticSource.js").toPath(),
        "With index [1] : [9] : Executed : 0\r\nURL : http://a/ Refer : http://a/z.js\r\n" + dom
        + "**** Summary ****\r\n");
    // origin is static and keeps its trailing slash; the file prefix s1 becomes the site name in
    // the first CSV field.
    ClassifyWith.origin = dir.getPath() + "/";
    ClassifyWith.main(new String[0]);
    String csv = Files.readString(new File(dir, "summary_classify.csv").toPath());
    assertTrue(csv.contains("\ns1,0,1,0,0,0,0,0,0,1,0,1,2,0,0,0,0,0,2,0,0,2,0,0,0,0,0,1,\n"));
    // The static file holds one DOM with. The run-time file holds that DOM body, executed 0 times,
    // and a this body with indexes [1][2] executed 5 times; that body is absent from the static
    // file, so it counts as dynamic.
    assertTrue(csv.contains("\r\nstatic,,0,1,0,0,0,0,0, collected,total,1,Unique with,1\r\n"));
    assertTrue(csv.contains("\r\nexecuted,,0,0,5,0,0,0,0, collected,total,5,Unique with,1\r\n"));
    String summary = Files.readString(new File(dir, "classify/summary.js").toPath());
    assertTrue(summary.contains("Total static Dom : 1\r\n"));
    assertTrue(summary.contains("Total executed Dom : 0\r\nTotal executed This : 5\r\n"));
    assertTrue(summary.contains("Total dynamic This : 5\r\n"));
    assertTrue(summary.contains("Total dynamic Unique withs : 1\r\n"));
  }

  @Test public void classifyRules() {
    assertEquals(SourceType.THIS, ClassifyWith.classify("with (this) {\n  x.push(1);\n}\n"));
    // A this target wins over a style. body, which gives DOM with any other target.
    assertEquals(SourceType.THIS, ClassifyWith.classify("with (this) {\n  style.display = 'none';\n}\n"));
    assertEquals(SourceType.DOM, ClassifyWith.classify("with (xyz) {\n  style.display = 'none';\n}\n"));
    assertEquals(SourceType.GLOBAL, ClassifyWith.classify("with (window) {\n  x = eval(s);\n}\n"));
    assertEquals(SourceType.OTHERS, ClassifyWith.classify("with (window) {\n  x = 1;\n}\n"));
    assertEquals(SourceType.TEMPLATE, ClassifyWith.classify("with ($context) {\n  out(x);\n}\n"));
    // setTimeout gives GENERATOR even with a this target.
    assertEquals(SourceType.GENERATOR, ClassifyWith.classify("with (this) {\n  setTimeout(f, 1);\n}\n"));
    assertEquals(SourceType.EMPTYSTRING, ClassifyWith.classify("with (xyz) {\n}\n"));
    // A body made only of blank lines and closing braces still counts as empty.
    assertEquals(SourceType.EMPTYSTRING, ClassifyWith.classify("with (xyz) {\n\n  }\n}\n"));
    assertEquals(SourceType.NOTCLASSIFIED, ClassifyWith.classify("with (xyz) {\n  q();\n}\n"));
    assertEquals(SourceType.NOTCLASSIFIED, ClassifyWith.classify("with (model.data) {\n  q();\n}\n"));
    assertEquals(SourceType.NOTCLASSIFIED, ClassifyWith.classify("if (x) {\n  y.push(1);\n}\n"));
  }
}
