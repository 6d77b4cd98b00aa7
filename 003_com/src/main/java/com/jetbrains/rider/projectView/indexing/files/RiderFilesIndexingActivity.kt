package com.jetbrains.rider.projectView.indexing.files

import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.FileSystemEntity

/**
 * The recursive and exclude flags are read back by RiderFileSystemIndexContributor.
 */
internal fun MutableEntityStorage.addFileSystemEntity(
    url: VirtualFileUrl,
    recursive: Boolean,
    exclude: Boolean
) {
    addEntity(FileSystemEntity.create(url, recursive, exclude, RiderFilesIndexingEntitySource))
}
