package com.jetbrains.G.G.G.G.r.G;

/**
 * A signature encoding of the bundled crypto code over an engine; its members are reached by number.
 */
public class G {
  private final com.jetbrains.G.G.G.G.r.b.b engine;

  public G(com.jetbrains.G.G.G.G.r.b.b engine, int keyHigh, short keyMid, char keyLow) {
    this.engine = engine;
  }
}
