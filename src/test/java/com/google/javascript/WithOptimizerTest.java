/*
 * Tests WithOptimizer, which groups a site's withs by body: entries with identical bodies merge
 * into one, with their indexes joined, their executed counts added, and the URL and Refer of the
 * first.
 */
package com.google.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WithOptimizerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void identicalBodiesAreGroupedAndCounted() throws Exception {
    File dir = tmp.newFolder();
    new File(dir, "optimized").mkdir();
    new File(dir, "s1").mkdir();
    String body = "with (this) {\n  x.push(1);\n}\n";
    Files.writeString(new File(dir, "s1/resultOfWith.js_with.js").toPath(),
        "With index[1]\nURL : http://a/ Refer : http://a/x.js\nsource code...\n" + body + "\n"
        + "With index[2]\nURL : http://a/ Refer : http://a/y.js\nsource code...\n" + body
        + "With index[3]\nURL : http://a/ Refer : http://a/z.js\nsource code...\n"
        + "with (document) {\n  write(1);\n}\n"
        + "**** Summary ****\n3 withs\nWithExecuted Count\n[1] : 2\n[2] : 3\n[3] : 0\n"
        + "**** No javascript or connection error sites are ... ****\n");
    WithOptimizer.origin = dir.getPath();
    WithOptimizer.main(new String[0]);
    String out = Files.readString(new File(dir, "optimized/s1_with.js").toPath());
    // Indexes 1 and 2 share a body, and the extra blank line after index 1 does not keep them
    // apart, so their counts 2 and 3 make 5.
    assertTrue(out.contains(" : [1][2] : Executed : 5\r\nURL : http://a/ Refer : http://a/x.js\r\n"
        + body + "\r\n"));
    assertTrue(out.contains(" : [3] : Executed : 0\r\nURL : http://a/ Refer : http://a/z.js\r\n"));
    assertTrue(out.endsWith("**** Summary ****\r\n3 withs\n\r\n2 sources... Total 5 executed...\r\n"));
    // The static line counts 3 withs and 2 unique bodies; the executed line counts only the withs
    // run at least once, [1] and [2], which form one unique body.
    assertEquals("rank,site name,optimized with occur, executed\ns1,2,5\n"
        + "static:,1,websites,3,with counts,2,unique withs\n"
        + "executed:,1,websites,2,with counts,1,unique withs,5,times executed\n",
        Files.readString(new File(dir, "optimized/summary_with.csv").toPath()));
  }
}
