package com.jetbrains.rider.projectView.utils

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.usages.RiderProjectViewBundle
import java.io.File
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane

/**
 * Finds the files under a folder that match, nearest first; folders that hold no sources
 * (.git, .idea, bin, obj, node_modules) are not entered.
 */
object CandidateFilesFinder {
    private val skipped = setOf(".git", ".idea", ".vs", "bin", "obj", "node_modules", "packages")
    private const val MAX_DEPTH = 5

    fun findFilesInside(project: Project?, directory: VirtualFile, progressTitle: String, matches: (File) -> Boolean): List<VirtualFile> {
        val found = ArrayList<File>()
        var level = listOf(File(directory.path))
        var depth = 0
        while (level.isNotEmpty() && depth <= MAX_DEPTH) {
            val next = ArrayList<File>()
            for (folder in level) {
                val children = folder.listFiles()?.sortedBy { it.name } ?: continue
                children.filter { it.isFile && matches(it) }.forEach { found += it }
                children.filter { it.isDirectory && it.name !in skipped }.forEach { next += it }
            }
            if (found.isNotEmpty()) break
            level = next
            depth++
        }
        return found.mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }
    }
}

class CandidateChooserDialog(private val directory: VirtualFile?, private val candidates: List<VirtualFile>) : DialogWrapper(null as Project?) {
    enum class Result { Cancel, OpenFile, OpenSolution }

    constructor(candidates: List<VirtualFile>) : this(null, candidates)

    private val list = JList(DefaultListModel<String>().also { model -> candidates.forEach { model.addElement(it.name) } }).apply { selectedIndex = 0 }

    var result: Result = Result.Cancel
        private set

    /** The chosen solution; the first one until the user picks another. */
    val candidate: VirtualFile get() = candidates[list.selectedIndex.coerceAtLeast(0)]

    init {
        title = RiderProjectViewBundle.message("CandidateChooserDialog.title")
        init()
    }

    override fun createCenterPanel(): JComponent = JScrollPane(list)

    override fun doOKAction() {
        result = Result.OpenSolution
        super.doOKAction()
    }
}
