package com.jetbrains.rider.solutionAnalysis.ui

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.SolutionAnalysisError
import com.jetbrains.rider.model.SolutionAnalysisErrors

data class TreeFrameworkModel(val context: String)

class TreeErrorModel(val file: TreeFileModel, val error: SolutionAnalysisError) {
    val currentChildren: MutableList<TreeFrameworkModel> = ArrayList()
    val message: String get() = error.message
    override fun toString(): String = error.message
}

/**
 * A file of the solution-wide errors tree. Its errors are merged over the contexts it was analysed
 * in: an error found in several contexts is one node, with those contexts as its frameworks.
 */
class TreeFileModel(val fileId: Int,
                    val fileName: String,
                    val icon: IconModel?,
                    private val model: SWEATreeModel,
                    private val lifetime: Lifetime) {
    private val contexts = LinkedHashMap<String, SolutionAnalysisErrors>()
    private val ignored = Property(false)

    var mergedChildren: List<TreeErrorModel> = emptyList()
        private set

    val hasContexts: Boolean get() = contexts.isNotEmpty()

    /** True while every context of the file marks it as ignored. */
    fun isFileIgnored(): IPropertyView<Boolean> = ignored

    fun addNewContext(context: String, errors: SolutionAnalysisErrors, contextLifetime: Lifetime) {
        contexts[context] = errors
        contextLifetime.onTermination {
            contexts.remove(context)
            rebuild()
        }
        rebuild()
    }

    private fun rebuild() {
        val oldElements = mergedChildren
        val oldFrameworkCounts = oldElements.associateWith { it.currentChildren.size }
        val existing = oldElements.associateBy { it.error }
        val merged = LinkedHashMap<SolutionAnalysisError, TreeErrorModel>()
        for ((context, errors) in contexts) {
            for (error in errors.errors) {
                val node = merged.getOrPut(error) { (existing[error] ?: TreeErrorModel(this, error)).also { it.currentChildren.clear() } }
                node.currentChildren += TreeFrameworkModel(context)
            }
        }
        mergedChildren = merged.values.toList()
        ignored.value = contexts.isNotEmpty() && contexts.values.all { it.isIgnored }
        model.fireErrorListChange(this, oldElements.size, mergedChildren.size, oldElements, oldFrameworkCounts)
    }

    override fun toString(): String = fileName
}
