// Stand-in host: plays the solution-wide errors tool window (not in the tree): builds its tree model on the solution's analysis model and prints the tree; the errors the backend's analysis reports come from the run.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.SolutionAnalysisError
import com.jetbrains.rider.model.SolutionAnalysisErrors
import com.jetbrains.rider.model.SolutionAnalysisIdWithContext
import com.jetbrains.rider.model.SolutionAnalysisModel
import com.jetbrains.rider.model.solutionAnalysisModel
import javax.swing.SwingUtilities
import javax.swing.tree.TreeModel

/**
 * The errors are the setting standin.swea.errors: `file:line:column:message` items separated by `;`, each in the analysis context
 * (target framework) standin.swea.context (default net8.0); -Dstandin.swea.ignored=file,file marks files the user ignores.
 */
object SolutionWideErrorsJob {
  private const val MODEL = "com.jetbrains.rider.solutionAnalysis.ui.SWEATreeModel"

  fun jobs(): List<Job> {
    if (PartClasses.load(MODEL) == null) return emptyList()
    return listOf(Job("sweaTree:SWEATreeModel", "003_com") { project -> run(project) })
  }

  private fun run(project: Project): String {
    val analysis = Solution.of(project).solutionAnalysisModel
    val context = System.getProperty("standin.swea.context", "net8.0")
    val ignored = System.getProperty("standin.swea.ignored").orEmpty().split(',').toSet()
    val reported = System.getProperty("standin.swea.errors").orEmpty().split(';').filter { it.isNotBlank() }.map { it.split(':', limit = 4) }
    reported.groupBy { it[0] }.entries.forEachIndexed { id, (file, items) ->
      val errors = items.map { SolutionAnalysisError(it.getOrElse(3) { "" }, it.getOrElse(1) { "0" }.toInt(), it.getOrElse(2) { "0" }.toInt()) }
      analysis.fileErrors[SolutionAnalysisIdWithContext(id, context)] = SolutionAnalysisErrors(file, null, errors, file in ignored)
    }
    val lifetime = LifetimeDefinition()
    try {
      val frameworkFilter: (String) -> IProperty<Boolean> = { Property(true) }
      val tree = Instances.loadClass(MODEL).getConstructor(SolutionAnalysisModel::class.java, Lifetime::class.java, IProperty::class.java, IProperty::class.java, Function1::class.java)
        .newInstance(analysis, lifetime.lifetime, Property(false), Property(true), frameworkFilter) as TreeModel
      SwingUtilities.invokeAndWait { }
      SwingUtilities.invokeAndWait { }
      var shown = ""
      SwingUtilities.invokeAndWait { shown = describe(tree, tree.root, 0) }
      return "solution-wide errors tree (${reported.size} error(s) reported by the backend's analysis):" + shown.ifEmpty { " no files with errors" }
    } finally {
      lifetime.terminate()
    }
  }

  private fun describe(tree: TreeModel, node: Any, depth: Int): String =
    (0 until tree.getChildCount(node)).joinToString("") { i ->
      val child = tree.getChild(node, i)
      "\n" + "  ".repeat(depth + 1) + child + describe(tree, child, depth + 1)
    }
}
