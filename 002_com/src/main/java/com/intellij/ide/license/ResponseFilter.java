package com.intellij.ide.license;

/**
 * Tells whether a licence-server response, or the error in its place, is accepted.
 */
@FunctionalInterface
public interface ResponseFilter<R> {
  boolean test(R response, Throwable error) throws Throwable;
}
