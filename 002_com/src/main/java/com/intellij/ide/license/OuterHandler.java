package com.intellij.ide.license;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OuterHandler {
  public final Registry registry = new Registry();

  public static class Registry {
    private final List<StringTable> entries = new CopyOnWriteArrayList<>();

    public List<StringTable> getEntries() {
      return entries;
    }
  }
}
