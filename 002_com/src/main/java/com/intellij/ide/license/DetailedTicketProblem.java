package com.intellij.ide.license;

public class DetailedTicketProblem extends TicketProblem {

  public String getMessage() {
    return null;
  }
}
