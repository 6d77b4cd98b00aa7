package com.jetbrains.rider.debugger.breakpoint

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType

internal val logger: Logger = Logger.getInstance("com.jetbrains.rider.debugger.breakpoint")

class DotNetLineBreakpointProperties : XBreakpointProperties<DotNetLineBreakpointProperties>() {
    var variant: DotNetLineBreakpointType.DotNetBreakpointVariant? = null
    var containingFunctionPresentation: String? = null

    override fun getState(): DotNetLineBreakpointProperties = this
    override fun loadState(state: DotNetLineBreakpointProperties) {
        variant = state.variant
        containingFunctionPresentation = state.containingFunctionPresentation
    }
}

class DotNetLineBreakpointType : XLineBreakpointType<DotNetLineBreakpointProperties>("DotNetLineBreakpoints", "Line Breakpoints") {
    /** A part of a line a breakpoint can stop at: the line's code, or one statement of it. */
    class DotNetBreakpointVariant(private val position: XSourcePosition, private val range: TextRange?, val containingFunctionDescription: String?)
        : XLineBreakpointVariant() {
        override fun getText(): String = range?.let { "line ${position.line + 1} [${it.startOffset}, ${it.endOffset})" } ?: "line ${position.line + 1}"
        override fun getHighlightRange(): TextRange? = range
        override fun createProperties(): DotNetLineBreakpointProperties = DotNetLineBreakpointProperties().also {
            it.variant = this
            it.containingFunctionPresentation = containingFunctionDescription
        }
    }

    override fun canPutAt(file: VirtualFile, line: Int, project: Project): Boolean =
        file.extension?.lowercase() in setOf("cs", "vb", "fs", "razor", "cshtml")

    override fun createBreakpointProperties(file: VirtualFile, line: Int): DotNetLineBreakpointProperties = DotNetLineBreakpointProperties()

    /** The code of the breakpoint's line (without the indent); none on a blank line. */
    override fun computeVariants(project: Project, position: XSourcePosition): List<DotNetBreakpointVariant> {
        val document = FileDocumentManager.getInstance().getDocument(position.file) ?: return emptyList()
        if (position.line < 0 || position.line >= document.lineCount) return emptyList()
        val start = document.getLineStartOffset(position.line)
        val end = document.getLineEndOffset(position.line)
        val text = document.charsSequence.subSequence(start, end)
        val first = text.indexOfFirst { !it.isWhitespace() }
        if (first < 0) return emptyList()
        val last = text.indexOfLast { !it.isWhitespace() }
        return listOf(DotNetBreakpointVariant(position, TextRange(start + first, start + last + 1), null))
    }

    override fun getDisplayText(breakpoint: XLineBreakpoint<DotNetLineBreakpointProperties>): String =
        breakpoint.properties?.containingFunctionPresentation ?: super.getDisplayText(breakpoint)
}
