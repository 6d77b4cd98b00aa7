// Stand-in for the platform's virtual files: a file on disk (or in memory) by path.
package com.intellij.openapi.vfs

import com.intellij.openapi.util.UserDataHolderBase
import java.io.File

/** A file of the local file system. */
class LocalVirtualFile(val file: File) : VirtualFile() {
  override fun getName(): String = file.name
  override fun getPath(): String = file.absolutePath.replace(File.separatorChar, '/')
  override fun isDirectory(): Boolean = file.isDirectory
  override fun getParent(): VirtualFile? = file.absoluteFile.parentFile?.let { LocalVirtualFile(it) }
  override fun getChildren(): Array<VirtualFile> = file.listFiles()?.map { LocalVirtualFile(it) as VirtualFile }?.toTypedArray() ?: emptyArray()
  override fun isValid(): Boolean = file.exists()
  override fun contentsToByteArray(): ByteArray = file.readBytes()
  override fun equals(other: Any?): Boolean = other is LocalVirtualFile && other.file.absoluteFile == file.absoluteFile
  override fun hashCode(): Int = file.absoluteFile.hashCode()
}

object LocalFileSystem : VirtualFileSystem() {
  override val protocol: String get() = "file"
  override val isReadOnly: Boolean get() = false
  @JvmStatic fun getInstance(): LocalFileSystem = this
  fun findFileByIoFile(file: File): VirtualFile? = if (file.exists()) LocalVirtualFile(file) else null
  override fun findFileByPath(path: String): VirtualFile? = findFileByIoFile(File(path))
  fun refreshAndFindFileByIoFile(file: File): VirtualFile? = findFileByIoFile(file)
}
