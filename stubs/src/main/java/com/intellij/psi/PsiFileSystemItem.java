// Stand-in for the platform's PSI files and folders.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiElement {
  VirtualFile getVirtualFile();
  String getName();
  default boolean isDirectory() { return getVirtualFile() != null && getVirtualFile().isDirectory(); }
}
