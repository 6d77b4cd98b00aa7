package com.jetbrains.codewithme.crypto;

public class SessionEntry {
  private final String type;
  private final String first;
  private final String second;
  private final String third;

  public SessionEntry(String type, String first, String second, String third) {
    this.type = type;
    this.first = first;
    this.second = second;
    this.third = third;
  }
}
