// Stand-in for the platform's kind of process output (stdout, stderr, system).
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class ProcessOutputType extends Key<Object> {
  public static final ProcessOutputType STDOUT = new ProcessOutputType("stdout");
  public static final ProcessOutputType STDERR = new ProcessOutputType("stderr");
  public static final ProcessOutputType SYSTEM = new ProcessOutputType("system");
  private final ProcessOutputType base;
  public ProcessOutputType(String name) { this(name, null); }
  public ProcessOutputType(String name, ProcessOutputType base) { super(name); this.base = base; }
  public ProcessOutputType getBaseOutputType() { return base == null ? this : base; }
  public boolean isStdout() { return getBaseOutputType() == STDOUT; }
  public boolean isStderr() { return getBaseOutputType() == STDERR; }
  public static boolean isStdout(Key key) { return key instanceof ProcessOutputType && ((ProcessOutputType) key).isStdout(); }
  public static boolean isStderr(Key key) { return key instanceof ProcessOutputType && ((ProcessOutputType) key).isStderr(); }
}
