/*
 * Tests FunctionRemover, which walks the folder given as its argument, nested folders included,
 * and drops the percent sign before these names in .js files, whether at line start or mid-line; a
 * .txt file with the same text is left as it is.
 */
package com.google.javascript;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FunctionRemoverTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void percentDefIsRewrittenInJsFilesOfNestedFolders() throws Exception {
    File dir = tmp.newFolder(), nested = new File(dir, "a/b");
    nested.mkdirs();
    File js = new File(nested, "t.js"), txt = new File(nested, "t.txt");
    Files.writeString(js.toPath(), "%DefineX(1);\nvar y = %Def;\n");
    Files.writeString(txt.toPath(), "%Def\n");
    FunctionRemover.main(new String[] {dir.getPath()});
    assertEquals("DefineX(1);\nvar y = Def;\n", Files.readString(js.toPath()));
    assertEquals("%Def\n", Files.readString(txt.toPath()));
  }
}
