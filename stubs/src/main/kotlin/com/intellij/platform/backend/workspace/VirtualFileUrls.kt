// Stand-in for the platform's conversions between virtual files and workspace-model URLs.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager

fun VirtualFile.toVirtualFileUrl(manager: VirtualFileUrlManager): VirtualFileUrl = manager.getOrCreateFromUrl(url)

val VirtualFileUrl.virtualFile: VirtualFile?
  get() = LocalFileSystem.getInstance().findFileByPath(url.removePrefix("file://"))
