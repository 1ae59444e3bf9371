// Stand-in for Caja's Join, written for this project.
package com.google.caja.util;

public final class Join {
  public static String join(String separator, String... parts) {
    return String.join(separator, parts);
  }
}
