package com.intellij.ide.license;

/**
 * One call to the licence server, made with the request headers; {@code retry} tells a repeated call.
 */
@FunctionalInterface
public interface ServerCall<T> {
  T call(Object headers, Object retry) throws Throwable;
}
