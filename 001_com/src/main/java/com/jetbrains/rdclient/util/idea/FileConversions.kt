package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

fun VirtualFile.toIOFile(): File = File(path)

fun File.toVirtualFile(refresh: Boolean = false): VirtualFile? =
  if (refresh) LocalFileSystem.getInstance().refreshAndFindFileByIoFile(this) else LocalFileSystem.getInstance().findFileByIoFile(this)

fun String.toVirtualFile(refresh: Boolean = false): VirtualFile? = File(this).toVirtualFile(refresh)
