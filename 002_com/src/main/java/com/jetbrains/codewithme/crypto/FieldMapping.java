package com.jetbrains.codewithme.crypto;

import java.lang.reflect.Method;

public class FieldMapping {
  private final String name;
  private final Class type;
  private final Method getter;
  private final Method setter;

  public FieldMapping(long key, String name, Class type, Method getter, Method setter) {
    this.name = name;
    this.type = type;
    this.getter = getter;
    this.setter = setter;
  }

  public Method getGetter(long key) {
    return getter;
  }

  public String getName(long key) {
    return name;
  }
}
