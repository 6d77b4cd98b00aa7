// Stand-in for the generated model's look-up of members by number, used by the licensing code's string hiding: no number resolves, nothing is decoded.
package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Short-named look-up of members by number, as {@link CodeWithMeReflection}: no number resolves here.
 */
public final class g {
  private g() {
  }

  public static Object[] a(Object... values) {
    return values;
  }

  public static Object[] d() {
    return new Object[0];
  }

  public static Field c(long id, long key) {
    return null;
  }

  public static Method d(long id, long key) {
    return null;
  }
}
