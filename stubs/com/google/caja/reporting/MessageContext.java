// Stand-in for Caja's MessageContext, written for this project: the sources that messages refer to.
package com.google.caja.reporting;

import com.google.caja.lexer.InputSource;

import java.util.ArrayList;
import java.util.List;

public final class MessageContext {
  private final List<InputSource> inputSources = new ArrayList<InputSource>();

  /** The source may be null, for text that comes from no file. */
  public void addInputSource(InputSource source) {
    inputSources.add(source);
  }
}
