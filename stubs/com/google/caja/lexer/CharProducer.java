// Stand-in for Caja's CharProducer, written for this project: the whole text of a source.
package com.google.caja.lexer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

public final class CharProducer {
  final String text;

  private CharProducer(String text) {
    this.text = text;
  }

  public static final class Factory {
    /** Reads the reader to its end; the source may be null. */
    public static CharProducer create(Reader reader, InputSource source) {
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[8192];
      try {
        for (int n; (n = reader.read(buf)) > 0;) sb.append(buf, 0, n);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      return new CharProducer(sb.toString());
    }
  }
}
