package com.intellij.ide.license;

@FunctionalInterface
public interface ServerCall<T> {
  T call(Object headers, Object retry) throws Throwable;
}
