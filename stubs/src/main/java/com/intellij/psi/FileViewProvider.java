// Stand-in for the platform's file view providers: a file, its text and the language it is read in.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProvider {
  Project getProject();
  VirtualFile getVirtualFile();
  Language getBaseLanguage();
  CharSequence getContents();
  /** The document of the file, or null for a file without text. */
  default com.intellij.openapi.editor.Document getDocument() { return com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(getVirtualFile()); }
}
