// Stand-in for the platform's virtual file manager: file system URLs and the topic of file changes.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.util.messages.Topic

object VirtualFileManager {
  @JvmField val VFS_CHANGES: Topic<BulkFileListener> = Topic("VFS changes", BulkFileListener::class.java)
  @JvmStatic fun getInstance(): VirtualFileManager = this
  @JvmStatic fun constructUrl(protocol: String, path: String): String = "$protocol://$path"
  @JvmStatic fun extractProtocol(url: String): String? = url.indexOf("://").takeIf { it >= 0 }?.let { url.substring(0, it) }
  @JvmStatic fun extractPath(url: String): String = url.indexOf("://").let { if (it < 0) url else url.substring(it + 3) }

  /** No file event is fired here. */
  fun addAsyncFileListener(listener: AsyncFileListener, parentDisposable: com.intellij.openapi.Disposable) {}

  fun findFileByUrl(url: String): VirtualFile? =
    if (extractProtocol(url) == "file") LocalFileSystem.findFileByPath(extractPath(url)) else null
}

/** Told of a batch of file events before they apply; what it returns runs around the change. */
interface AsyncFileListener {
  fun prepareChange(events: List<com.intellij.openapi.vfs.newvfs.events.VFileEvent>): ChangeApplier?

  interface ChangeApplier {
    fun afterVfsChange() {}
  }
}

class VirtualFileEvent(val requestor: Any?, val file: VirtualFile, val parent: VirtualFile?, oldModificationStamp: Long = 0, val newModificationStamp: Long = 0) :
  java.util.EventObject(file) {
  val fileName: String get() = file.name
}

interface VirtualFileListener : java.util.EventListener {
  fun fileCreated(event: VirtualFileEvent) {}
  fun fileDeleted(event: VirtualFileEvent) {}
  fun contentsChanged(event: VirtualFileEvent) {}
  fun beforeFileDeletion(event: VirtualFileEvent) {}
}

/** A file system of virtual files, named by the protocol of its URLs. */
abstract class VirtualFileSystem {
  abstract val protocol: String
  abstract fun findFileByPath(path: String): VirtualFile?
  open val isReadOnly: Boolean get() = true
}

/** A file whose type is given to it rather than found from its name. */
interface VirtualFileWithAssignedFileType {
  fun getAssignedFileType(): com.intellij.openapi.fileTypes.FileType?
}
