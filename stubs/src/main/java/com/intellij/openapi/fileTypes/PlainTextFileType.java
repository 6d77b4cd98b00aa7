// Stand-in for the platform's plain text file type.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public final class PlainTextFileType implements FileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();
  private PlainTextFileType() {}
  public String getName() { return "PLAIN_TEXT"; }
  public String getDescription() { return "Plain text"; }
  public String getDefaultExtension() { return "txt"; }
  public Icon getIcon() { return null; }
}
