// Stand-in for the generated model's look-up of members by number, used by the licensing code's string hiding: no number resolves, nothing is decoded.
package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Look-up of members by number for the licensing code. The number tables belong to the string hiding and are
 * not part of this tree, so no number resolves: every look-up answers {@code null}. The argument helpers pack
 * their arguments for {@link Method#invoke}.
 */
public final class CodeWithMeReflection {
  private CodeWithMeReflection() {
  }

  public static Method method(long id, long key) {
    return null;
  }

  public static Method findMethod(long id, long key) {
    return null;
  }

  public static Method resolveMethod(long id, long key) {
    return null;
  }

  public static Field field(long id, long key) {
    return null;
  }

  public static Field findField(long id, long key) {
    return null;
  }

  public static Field resolveField(long id, long key) {
    return null;
  }

  public static Object[] args(Object... values) {
    return values;
  }

  public static Object[] arguments(Object... values) {
    return values;
  }

  public static Object[] buildArgs(Object... values) {
    return values;
  }

  public static Object[] packArgs(Object... values) {
    return values;
  }

  public static Object[] packElementArgs(Object... values) {
    return values;
  }

  public static Object[] packNodeListArgs(Object... values) {
    return values;
  }

  public static Object[] toArgs(Object... values) {
    return values;
  }

  public static Object[] longArgs(Object... values) {
    return values;
  }

  public static Object[] wrapArguments(Object... values) {
    return values;
  }

  public static Object[] noArgs() {
    return new Object[0];
  }

  public static Object[] noArguments() {
    return new Object[0];
  }

  public static Object[] emptyArgs() {
    return new Object[0];
  }
}
