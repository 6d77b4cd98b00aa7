package com.intellij.ide.license;

public class RejectedTicketProblem extends TicketProblem {
}
