package com.jetbrains.G.G.G.G.a.G;

public class G {
  private final com.jetbrains.G.G.G.G.a.k algorithm;
  private final com.jetbrains.G.G.G.G.a.i parameters;

  public G(com.jetbrains.G.G.G.G.a.k algorithm, int keyHigh, com.jetbrains.G.G.G.G.a.i parameters, short keyMid, char keyLow) {
    this.algorithm = algorithm;
    this.parameters = parameters;
  }
}
