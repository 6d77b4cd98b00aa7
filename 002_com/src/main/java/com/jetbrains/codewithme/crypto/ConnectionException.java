package com.jetbrains.codewithme.crypto;

public class ConnectionException extends RuntimeException {
  public ConnectionException() {
  }
}
