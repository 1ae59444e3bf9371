/*
 * Tests TrimmerMain, which looks in folders under its argument for resultOfWith.js_with.js and
 * writes with_trim.js beside it, with CRLF line ends and a blank line before each source marker
 * and after the last part.
 */
package com.google.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrimmerMainTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void withFilesAreCutAtSourceMarkers() throws Exception {
    File dir = tmp.newFolder(), site = new File(dir, "site");
    site.mkdir();
    Files.writeString(new File(site, "resultOfWith.js_with.js").toPath(),
        "head\n// source[1]: http://a/x.js\nx();\n// source[2]: http://a/y.js\ny();\n");
    Files.writeString(new File(dir, "other.js").toPath(), "// source[1]: http://a/x.js\n");
    TrimmerMain.main(new String[] {dir.getPath()});
    assertEquals("head\r\n\r\n// source[1]: http://a/x.js\r\nx();\r\n\r\n"
        + "// source[2]: http://a/y.js\r\ny();\r\n\r\n",
        Files.readString(new File(site, "with_trim.js").toPath()));
    // Other files are left alone even when they hold markers, and nothing is written into the top
    // folder itself.
    assertFalse(new File(dir, "with_trim.js").exists());
    assertEquals("// source[1]: http://a/x.js\n", Files.readString(new File(dir, "other.js").toPath()));
  }
}
