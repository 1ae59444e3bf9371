// Stand-in for Caja's RenderContext, written for this project: the printer a tree renders to.
package com.google.caja.reporting;

import com.google.caja.render.JsPrettyPrinter;

public final class RenderContext {
  public final JsPrettyPrinter out;

  public RenderContext(JsPrettyPrinter out) {
    this.out = out;
  }
}
