package com.jetbrains.codewithme.crypto;

public class MalformedResponseException extends RuntimeException {
  public MalformedResponseException() {
  }
}
