// Stand-in for the platform's well-known file types.
package com.intellij.openapi.fileTypes;

public final class FileTypes {
  public static final FileType PLAIN_TEXT = PlainTextFileType.INSTANCE;
  public static final FileType UNKNOWN = UnknownFileType.INSTANCE;
  private FileTypes() {}
}
