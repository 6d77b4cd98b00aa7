package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/** The local file of a virtual file. */
fun VirtualFile.toIOFile(): File = File(path)

/** The virtual file of a local file, or null while it does not exist; [refresh] asks to look on disk again first. */
fun File.toVirtualFile(refresh: Boolean = false): VirtualFile? =
  if (refresh) LocalFileSystem.getInstance().refreshAndFindFileByIoFile(this) else LocalFileSystem.getInstance().findFileByIoFile(this)

fun String.toVirtualFile(refresh: Boolean = false): VirtualFile? = File(this).toVirtualFile(refresh)
