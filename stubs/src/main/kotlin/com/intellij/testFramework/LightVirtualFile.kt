// Stand-in for the platform's in-memory file.
package com.intellij.testFramework

import com.intellij.openapi.vfs.VirtualFile

open class LightVirtualFile(private val fileName: String, var content: CharSequence = "") : VirtualFile() {
  override fun getName(): String = fileName
  override fun getPath(): String = "/$fileName"
  override fun isDirectory(): Boolean = false
  override fun getParent(): VirtualFile? = null
  override fun getChildren(): Array<VirtualFile> = emptyArray()
  override fun contentsToByteArray(): ByteArray = content.toString().toByteArray()
  override fun getUrl(): String = "mock://$path"
}
