// Stand-in for the platform's adapter from batches of file events to a per-file listener.
package com.intellij.openapi.vfs.impl

import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

class BulkVirtualFileListenerAdapter(private val listener: VirtualFileListener) : BulkFileListener {
  /** Deletions are told before they happen; nothing else is. */
  override fun before(events: List<VFileEvent>) {
    for (e in events) if (e is VFileDeleteEvent) listener.beforeFileDeletion(VirtualFileEvent(e.requestor, e.file, e.file.parent))
  }

  override fun after(events: List<VFileEvent>) {
    for (e in events) when (e) {
      is VFileCreateEvent -> listener.fileCreated(VirtualFileEvent(e.requestor, e.file, e.parent))
      is VFileDeleteEvent -> listener.fileDeleted(VirtualFileEvent(e.requestor, e.file, e.file.parent))
      is VFileContentChangeEvent -> listener.contentsChanged(VirtualFileEvent(e.requestor, e.file, e.file.parent))
    }
  }
}
