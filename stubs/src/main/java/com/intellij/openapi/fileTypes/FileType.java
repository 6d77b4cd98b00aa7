// Stand-in for the platform's file types: a name, a description, the default extension and an icon.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public interface FileType {
  FileType[] EMPTY_ARRAY = new FileType[0];

  String getName();
  String getDescription();
  String getDefaultExtension();
  Icon getIcon();
  default boolean isBinary() { return false; }
  default boolean isReadOnly() { return false; }
  default String getDisplayName() { return getName(); }
}
