package com.intellij.ide.license;

/**
 * The outcome of prolonging a ticket; the outcomes are reached by number.
 */
public enum TicketResult {
}
