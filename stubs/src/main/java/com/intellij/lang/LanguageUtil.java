// Stand-in for the platform's language helpers: the language of a file, from its file type.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;

public final class LanguageUtil {
  private LanguageUtil() {}

  public static Language getFileTypeLanguage(FileType type) {
    return type instanceof LanguageFileType ? ((LanguageFileType)type).getLanguage() : null;
  }

  public static Language getFileLanguage(VirtualFile file) {
    if (file == null) return null;
    FileType type = FileTypeManager.getInstance().getFileTypeByFileName(file.getName());
    return type instanceof LanguageFileType ? ((LanguageFileType)type).getLanguage() : null;
  }
}
