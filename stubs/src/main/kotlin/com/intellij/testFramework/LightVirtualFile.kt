// Stand-in for the platform's in-memory file.
package com.intellij.testFramework

import com.intellij.openapi.vfs.VirtualFile

open class LightVirtualFile(private val fileName: String, var content: CharSequence = "") : VirtualFile(),
  com.intellij.openapi.vfs.VirtualFileWithAssignedFileType {
  /** A file of [language] (its type is still told by the name until one is set). */
  constructor(fileName: String, language: com.intellij.lang.Language, text: CharSequence) : this(fileName, text)

  private var assignedFileType: com.intellij.openapi.fileTypes.FileType? = null
  override fun getAssignedFileType(): com.intellij.openapi.fileTypes.FileType? = assignedFileType
  fun setFileType(fileType: com.intellij.openapi.fileTypes.FileType?) { assignedFileType = fileType }
  override fun getName(): String = fileName
  override fun getPath(): String = "/$fileName"
  override fun isDirectory(): Boolean = false
  override fun getParent(): VirtualFile? = null
  override fun getChildren(): Array<VirtualFile> = emptyArray()
  override fun contentsToByteArray(): ByteArray = content.toString().toByteArray()
  override fun getUrl(): String = "mock://$path"
}
