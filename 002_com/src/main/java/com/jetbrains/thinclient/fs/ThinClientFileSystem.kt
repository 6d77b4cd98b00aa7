package com.jetbrains.thinclient.fs

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.jetbrains.rd.ide.model.RdFileId
import java.io.ByteArrayInputStream
import java.io.InputStream

/** The type of backend files whose type the host does not tell. */
class ThinClientFileType private constructor() : FileType {
    override fun getName(): String = "ThinClientFile"
    override fun getDescription(): String = "File of the host"
    override fun getDefaultExtension(): String = ""
    override fun getIcon(): javax.swing.Icon? = null
    override fun isReadOnly(): Boolean = true

    companion object {
        @JvmField val INSTANCE: ThinClientFileType = ThinClientFileType()
    }
}

class ThinClientVirtualFileSystem : VirtualFileSystem() {
    private val files = java.util.concurrent.ConcurrentHashMap<RdFileId, ThinClientVirtualFile>()
    val contents = java.util.concurrent.ConcurrentHashMap<RdFileId, ByteArray>()

    override val protocol: String get() = PROTOCOL

    override fun findFileByPath(path: String): VirtualFile? = files.values.firstOrNull { runCatching { it.path == path }.getOrDefault(false) }

    fun getInputStream(fileId: RdFileId): InputStream = ByteArrayInputStream(contents[fileId] ?: ByteArray(0))

    companion object {
        const val PROTOCOL = "thinclient"
    }
}
