// Stand-in for the platform's PSI files: the tree of one file's text.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  FileViewProvider getViewProvider();
  FileType getFileType();
  default VirtualFile getVirtualFile() { return getViewProvider().getVirtualFile(); }
  default String getName() { return getVirtualFile() == null ? "" : getVirtualFile().getName(); }
}
