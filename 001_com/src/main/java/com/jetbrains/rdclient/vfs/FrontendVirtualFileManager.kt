package com.jetbrains.rdclient.vfs

import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdFileId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class FrontendVirtualFileManager {
  private val files = ConcurrentHashMap<RdFileId, VirtualFile>()
  private val ids = ConcurrentHashMap<VirtualFile, RdFileId>()
  private val nextId = AtomicInteger()

  fun getVirtualFile(fileId: RdFileId): VirtualFile? = files[fileId]

  fun getFileId(file: VirtualFile): RdFileId = ids.computeIfAbsent(file) { RdFileId(nextId.incrementAndGet()).also { id -> files[id] = file } }

  companion object {
    fun getInstance(): FrontendVirtualFileManager = service()
  }
}
