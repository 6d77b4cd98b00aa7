/*
 * Extends find-in-files with files under a RiderExternalScope. When the search's custom scope is
 * one, its root directory is walked recursively. Each file whose name passes the file mask and
 * that the project should not index is handed to the consumer. Any other scope adds nothing and
 * yields false.
 */
package com.jetbrains.rider.ideaInterop.find

import com.intellij.find.FindModel
import com.intellij.find.FindModelExtension
import com.intellij.find.impl.FindInProjectUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor
import com.intellij.util.indexing.IndexableFilesIndex
import com.jetbrains.rider.ideaInterop.find.scopes.RiderExternalScope
import com.jetbrains.rider.ideaInterop.vfs.VfsIterator

class RiderFindModelExtension : FindModelExtension {
    override fun iterateAdditionalFiles(findModel: FindModel, project: Project, consumer: Processor<in VirtualFile>): Boolean {
        val customScope = findModel.customScope
        val condition = FindInProjectUtil.createFileMaskCondition(findModel.fileFilter)
        if (customScope is RiderExternalScope) {
            // A scope without a root directory yields false, as any other scope does.
            val rootDirectory = customScope.rootDirectory ?: return false
            VfsIterator.create(project)?.visitChildrenRecursively(rootDirectory) { visitUnindexedMatchingFile(condition, project, consumer, it) }
            return true
        }
        return false
    }

    companion object {
        private fun visitUnindexedMatchingFile(condition: Condition<in String>, project: Project, processor: Processor<in VirtualFile>, file: VirtualFile): Boolean {
            // Only the file name, not its path, is tested against the mask.
            if (!condition.value(file.getName())) return true
            return if (IndexableFilesIndex.getInstance(project).shouldBeIndexed(file)) false else processor.process(file)
        }
    }
}
