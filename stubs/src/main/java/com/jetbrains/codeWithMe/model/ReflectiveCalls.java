// Stand-in for the generated model's look-up of members by number, used by the licensing code's string hiding: no number resolves, nothing is decoded.
package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Look-up of members by number, as {@link CodeWithMeReflection}: no number resolves here.
 */
public final class ReflectiveCalls {
  private ReflectiveCalls() {
  }

  public static Method method(long id, long key) {
    return null;
  }

  public static Method resolve(long id, long key) {
    return null;
  }

  public static Field field(long id, long key) {
    return null;
  }

  public static Object[] args(Object... values) {
    return values;
  }

  public static Object[] noArgs() {
    return new Object[0];
  }
}
