package com.intellij.ide.license;

public class RetryableTicketProblem extends TicketProblem {
}
