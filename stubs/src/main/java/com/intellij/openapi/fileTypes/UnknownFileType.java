// Stand-in for the platform's file type of files no registered type claims.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public final class UnknownFileType implements FileType {
  public static final UnknownFileType INSTANCE = new UnknownFileType();
  private UnknownFileType() {}
  public String getName() { return "UNKNOWN"; }
  public String getDescription() { return "Unknown"; }
  public String getDefaultExtension() { return ""; }
  public Icon getIcon() { return null; }
  public boolean isBinary() { return true; }
}
