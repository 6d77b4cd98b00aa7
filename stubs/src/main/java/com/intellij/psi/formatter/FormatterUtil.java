// Stand-in for the platform's formatter helpers: the names of its commands.
package com.intellij.psi.formatter;

public final class FormatterUtil {
  private FormatterUtil() {}
  public static String getReformatBeforeCommitCommandName() { return "Reformat Code Before Commit"; }
}
