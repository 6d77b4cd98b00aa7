// Stand-in for the platform's search of executables on PATH.
package com.intellij.execution.configurations;

import java.io.File;

public final class PathEnvironmentVariableUtil {
  private PathEnvironmentVariableUtil() {}
  public static File findInPath(String fileBaseName) { return findInPath(fileBaseName, System.getenv("PATH"), null); }

  /** The first executable file of that name in the folders of [pathVariableValue] that [filter] accepts. */
  public static File findInPath(String fileBaseName, String pathVariableValue, java.io.FileFilter filter) {
    String path = pathVariableValue;
    if (path == null) return null;
    for (String dir : path.split(File.pathSeparator)) {
      File f = new File(dir, fileBaseName);
      if (f.isFile() && f.canExecute() && (filter == null || filter.accept(f))) return f;
    }
    return null;
  }
  public static String findExecutableInWindowsPath(String exePath) {
    File f = findInPath(exePath);
    return f == null ? exePath : f.getPath();
  }
}
