// Stand-in for the platform's listener of batches of file events.
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

interface BulkFileListener {
  fun before(events: List<VFileEvent>) {}
  fun after(events: List<VFileEvent>) {}
}
