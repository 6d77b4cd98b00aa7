package com.intellij.ide.license;

@FunctionalInterface
public interface ResponseFilter<R> {
  boolean test(R response, Throwable error) throws Throwable;
}
