package com.jetbrains.rider.roslyn.visualizer.tree

import com.jetbrains.rider.model.RdRoslynSyntaxItemFrontend
import com.jetbrains.rider.model.RdSyntaxSpanFrontend

/**
 * What a node of the visualizer's tree holds: the backend's id of the syntax node, its kind, the
 * child indices that lead to it from the root, and its span.
 */
data class RoslynSyntaxTreeEntry(
    val id: Int,
    val kind: String,
    val pathToNode: List<Int>,
    val span: RdSyntaxSpanFrontend,
    val isToken: Boolean,
    val isTrivia: Boolean
) {
    override fun toString(): String = kind

    companion object {
        fun createEntry(item: RdRoslynSyntaxItemFrontend, id: Int): RoslynSyntaxTreeEntry =
            RoslynSyntaxTreeEntry(id, item.kind, item.pathToNode, item.span, item.isToken, item.isTrivia)
    }
}
