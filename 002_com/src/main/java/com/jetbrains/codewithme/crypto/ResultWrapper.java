package com.jetbrains.codewithme.crypto;

public class ResultWrapper<A, B> {
  private final A first;
  private final B second;

  public ResultWrapper(A first, B second) {
    this.first = first;
    this.second = second;
  }
}
