/*
 * Declares an interface whose methods accept another instance of the same type or long arguments.
 */
package com.intellij.ide.G.i;

public interface gu {

  void a(gu host);

  int[] b();

  long a(final long delta);

  void b(final long deadline);

  boolean b(final gu host);

}
