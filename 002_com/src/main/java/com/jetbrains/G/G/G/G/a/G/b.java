package com.jetbrains.G.G.G.G.a.G;

public class b {
  private final G digest;
  private final byte[] value;

  public b(long key, G digest, byte[] value) {
    this.digest = digest;
    this.value = value;
  }
}
