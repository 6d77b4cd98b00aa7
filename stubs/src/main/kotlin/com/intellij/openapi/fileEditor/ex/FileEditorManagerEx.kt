// Stand-in for the platform's extended file editor manager: the open files and a refresh of their tab titles.
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class FileEditorManagerEx private constructor(private val manager: FileEditorManager) {
  val openFiles: Array<VirtualFile> get() = manager.openFiles

  /** Tab titles and icons are look and feel; this host has none to refresh. */
  fun updateFilePresentation(file: VirtualFile) {}

  companion object {
    @JvmStatic fun getInstanceEx(project: Project): FileEditorManagerEx = FileEditorManagerEx(FileEditorManager.getInstance(project))
  }
}
