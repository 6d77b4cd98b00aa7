package com.intellij.ide.license;

public class UnavailableTicketProblem extends TicketProblem {
}
