// Stand-in for the platform's conversion of a file path to a workspace-model URL.
package com.intellij.platform.workspace.storage.impl.url

import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import java.io.File
import java.nio.file.Path

fun File.toVirtualFileUrl(manager: VirtualFileUrlManager): VirtualFileUrl = manager.fromPath(absolutePath)

fun Path.toVirtualFileUrl(manager: VirtualFileUrlManager): VirtualFileUrl = manager.fromPath(toAbsolutePath().toString())

fun String.toVirtualFileUrl(manager: VirtualFileUrlManager): VirtualFileUrl = manager.fromPath(this)
