// Stand-in for the platform's file events: what changed in a virtual file.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

abstract class VFileEvent(val requestor: Any?) {
  abstract val file: VirtualFile?
  abstract val path: String
}

class VFilePropertyChangeEvent(requestor: Any?, override val file: VirtualFile, val propertyName: String, val oldValue: Any?, val newValue: Any?) :
  VFileEvent(requestor) {
  override val path: String get() = file.path
  override fun toString(): String = "VFilePropertyChangeEvent($propertyName: $oldValue -> $newValue, $path)"
}

/** A file or folder was created. */
class VFileCreateEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor) {
  override val path: String get() = file.path
  val parent: VirtualFile? get() = file.parent
}

class VFileDeleteEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor) {
  override val path: String get() = file.path
}

class VFileContentChangeEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor) {
  override val path: String get() = file.path
}
