package com.intellij.ide.b;

import kotlinx.coroutines.Deferred;

/**
 * Base of the application licence state of the thin client. The instance is registered by the hidden code,
 * so none is registered here.
 */
public abstract class V {
  private static V instance;
  private static int[] flags;

  public static V G() {
    return instance;
  }

  public static void G(int[] value) {
    flags = value;
  }

  public abstract Iterable G(int keyHigh, short keyMid, char keyLow);

  public abstract boolean r(long key);

  public abstract void G(String eventId, long value, String text, com.intellij.ide.b.i handler);

  public abstract void G(com.intellij.ide.b.J target, long key);

  public abstract com.intellij.ide.b.f G_5(long key);

  public abstract com.intellij.ide.b.W G_4(long key);

  public abstract String G_7(long key);

  public abstract com.intellij.ide.b.j G_9(long key);

  public abstract Deferred G_10(long key);
}
