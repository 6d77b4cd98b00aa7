// Stand-in for the platform's stream reader base: only its sleeping policy is used here.
package com.intellij.util.io;

public abstract class BaseDataReader {
  public enum SleepingPolicy { BLOCKING, NON_BLOCKING }
}
