/*
 * Pairs functions that pick, for a visited file, a file to index and one to exclude, by default
 * its bin child.
 */
package com.jetbrains.rider.projectView.indexing.files

import com.intellij.openapi.vfs.VirtualFile

data class RiderFilesIndexingRule(
    val getFileToIndex: (VirtualFile) -> VirtualFile?,
    val getFileToExcludeFromIndex: (VirtualFile) -> VirtualFile? = { file -> file.fileSystem.findFileByPath("${file.path}/bin") }
)
