// Stand-in for the platform's output reader options.
package com.intellij.util.io;

public abstract class BaseOutputReader extends BaseDataReader {
  public static class Options {
    public BaseDataReader.SleepingPolicy policy() { return BaseDataReader.SleepingPolicy.BLOCKING; }
    public boolean splitToLines() { return true; }
    public boolean withSeparators() { return true; }
    public static Options forMostlySilentProcess() { return new Options(); }
  }
}
