/*
 * Tests FindDynamic, which compares each site folder's run-time withs with its static ones. It
 * writes the withs found only at run time, with their executed counts from the summary, to
 * resultOfWith.js_dynamic.js, and writes a row per site to summary_dynamic.csv.
 */
package com.google.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindDynamicTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void onlyBodiesMissingFromTheStaticFileAreListed() throws Exception {
    File dir = tmp.newFolder(), site = new File(dir, "s1");
    site.mkdir();
    Files.writeString(new File(site, "resultOfWith.js_with.js").toPath(),
        "With index[1]\nURL : http://a/ Refer : http://a/x.js\nsource code...\n"
        + "with (this) {\n  // comment\n  x.push(1);\n}\n"
        + "With index[2]\nURL : http://a/ Refer : http://a/z.js\nsource code...\n"
        + "with (document) {\n  write(1);\n}\n"
        + "**** Summary ****\nWithExecuted Count\n[1] : 4\n[2] : 1\n"
        + "**** No javascript or connection error sites are ... ****\n");
    Files.writeString(new File(site, "resultOfWith.js_staticSource.js").toPath(),
        "With index[7]\nURL : http://a/ Refer : http://a/z.js\nsource code...\n"
        + "with (document) {\n  write(1);\n}\n**** Summary ****\n");
    FindDynamic.origin = dir.getPath();
    FindDynamic.main(new String[0]);
    // Index 1 is dynamic: it is written without its comment line and with 4 executions taken from
    // the summary. Index 2 matches static index 7 by body, although the numbers differ.
    assertEquals("With index[1] :  : Executed : 4\r\nURL : http://a/ Refer : http://a/x.js\r\n"
        + "with (this) {\n  x.push(1);\n}\n\r\n"
        + "executed index [2] is same with static index [7]\r\n\r\n"
        + "**** Summary ****\r\n\r\n"
        + "1 sources... Total 4 times dynamically executed...\r\n1 sources were in static\r\n",
        Files.readString(new File(site, "resultOfWith.js_dynamic.js").toPath()));
    // s1,1,4 means one dynamic with, run 4 times.
    assertEquals("rank,site name,with occur,executed\ns1,1,4\n"
        + "dynamic:,1,websites,1,with counts,4,times executed\n",
        Files.readString(new File(dir, "summary_dynamic.csv").toPath()));
  }

  @Test public void aStaticFileWithoutSummaryIsReadToItsEnd() throws Exception {
    File dir = tmp.newFolder(), site = new File(dir, "s1");
    site.mkdir();
    String block = "With index[1]\nURL : http://a/ Refer : http://a/z.js\nsource code...\n"
        + "with (document) {\n  write(1);\n}\n";
    Files.writeString(new File(site, "resultOfWith.js_with.js").toPath(), block + "**** Summary ****\n");
    // The same block serves both files, but the static one has no summary line, so its last with
    // must still be read for the match to be found.
    Files.writeString(new File(site, "resultOfWith.js_staticSource.js").toPath(), block);
    FindDynamic.origin = dir.getPath();
    FindDynamic.main(new String[0]);
    assertEquals("executed index [1] is same with static index [1]\r\n\r\n**** Summary ****\r\n\r\n"
        + "0 sources... Total 0 times dynamically executed...\r\n1 sources were in static\r\n",
        Files.readString(new File(site, "resultOfWith.js_dynamic.js").toPath()));
    assertTrue(Files.readString(new File(dir, "summary_dynamic.csv").toPath()).contains("\ns1,0,0\n"));
  }
}
