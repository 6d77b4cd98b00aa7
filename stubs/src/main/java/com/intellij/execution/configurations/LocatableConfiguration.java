// Stand-in for the platform's configuration created from a context location.
package com.intellij.execution.configurations;

public interface LocatableConfiguration extends RunConfiguration {}
