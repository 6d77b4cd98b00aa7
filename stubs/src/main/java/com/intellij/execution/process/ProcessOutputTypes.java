// Stand-in for the platform's standard output kinds.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputTypes {
  public static final Key SYSTEM = ProcessOutputType.SYSTEM;
  public static final ProcessOutputType STDOUT = ProcessOutputType.STDOUT;
  public static final ProcessOutputType STDERR = ProcessOutputType.STDERR;
  private ProcessOutputTypes() {}
}
