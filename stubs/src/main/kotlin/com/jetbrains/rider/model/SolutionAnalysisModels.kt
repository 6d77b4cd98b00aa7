// Stand-in for the generated protocol model of solution-wide analysis: the errors of each file, per analysis context (target framework).
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.ViewableMap

/** A file in one analysis context. */
data class SolutionAnalysisIdWithContext(val fileId: Int, val context: String)

/** One error of a file: its message and place. */
data class SolutionAnalysisError(val message: String, val line: Int, val column: Int)

/** The errors of a file in one context, and whether the user ignores the file. */
data class SolutionAnalysisErrors(val fileName: String, val icon: IconModel?, val errors: List<SolutionAnalysisError>, val isIgnored: Boolean = false)

class SolutionAnalysisModel {
  val fileErrors = ViewableMap<SolutionAnalysisIdWithContext, SolutionAnalysisErrors>()
}

val Solution.solutionAnalysisModel: SolutionAnalysisModel
  get() = getOrCreateExtension(SolutionAnalysisModel::class.java) { SolutionAnalysisModel() }
