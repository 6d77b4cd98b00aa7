// Stand-in for the platform's virtual file helpers, on the local file system.
package com.intellij.openapi.vfs

import java.io.File

open class VfsUtilCore {
  companion object {
    @JvmStatic fun isAncestor(ancestor: VirtualFile, file: VirtualFile, strict: Boolean): Boolean = isAncestor(File(ancestor.path), File(file.path), strict)
    @JvmStatic fun isAncestor(ancestor: File, file: File, strict: Boolean): Boolean {
      val a = ancestor.absoluteFile.normalize()
      var f: File? = if (strict) file.absoluteFile.normalize().parentFile else file.absoluteFile.normalize()
      while (f != null) {
        if (f == a) return true
        f = f.parentFile
      }
      return false
    }
    @JvmStatic fun pathToUrl(path: String): String = "file://" + path.replace('\\', '/')
  }
}

class VfsUtil : VfsUtilCore() {
  companion object {
    @JvmStatic fun findFileByIoFile(file: File, refreshIfNeeded: Boolean): VirtualFile? = LocalFileSystem.findFileByIoFile(file)
    @JvmStatic fun isAncestor(ancestor: File, file: File, strict: Boolean): Boolean = VfsUtilCore.isAncestor(ancestor, file, strict)
    @JvmStatic fun isAncestor(ancestor: VirtualFile, file: VirtualFile, strict: Boolean): Boolean = VfsUtilCore.isAncestor(ancestor, file, strict)

    /** The deepest folder (or file) that holds every one of [files]. */
    @JvmStatic fun getCommonAncestor(files: Collection<VirtualFile>): VirtualFile? {
      if (files.isEmpty()) return null
      var common: File? = File(files.first().path).absoluteFile
      for (f in files.drop(1)) {
        val file = File(f.path).absoluteFile
        while (common != null && !VfsUtilCore.isAncestor(common, file, false)) common = common.parentFile
      }
      return common?.let { LocalFileSystem.findFileByIoFile(it) }
    }

    @JvmStatic fun getUserHomeDir(): VirtualFile? = LocalFileSystem.findFileByPath(System.getProperty("user.home"))

    /** This host reads files from disk each time, so there is nothing to refresh. */
    @JvmStatic fun markDirtyAndRefresh(async: Boolean, recursive: Boolean, reloadChildren: Boolean, vararg files: VirtualFile) {}

    @JvmStatic fun saveText(file: VirtualFile, text: String) { File(file.path).writeText(text) }
  }
}

val VirtualFile.isFile: Boolean get() = !isDirectory

fun VirtualFile.readText(): String = String(contentsToByteArray(), Charsets.UTF_8)

/** The document of this file. */
fun VirtualFile.findDocument(): com.intellij.openapi.editor.Document? = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(this)
