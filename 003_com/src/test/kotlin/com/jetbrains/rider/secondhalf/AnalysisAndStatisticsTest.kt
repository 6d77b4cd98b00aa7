package com.jetbrains.rider.secondhalf

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.SolutionAnalysisError
import com.jetbrains.rider.model.SolutionAnalysisErrors
import com.jetbrains.rider.model.SolutionAnalysisIdWithContext
import com.jetbrains.rider.model.SolutionAnalysisModel
import com.jetbrains.rider.solutionAnalysis.ui.SWEATreeModel
import com.jetbrains.rider.solutionAnalysis.ui.TreeFileModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File
import javax.swing.SwingUtilities

/** 003B.J25 the solution-wide errors tree and 003B.J9 usage statistics. */
class AnalysisAndStatisticsTest {
  @TempDir lateinit var folder: File

  @Test
  fun `errors of a file merge over frameworks and ignored files hide`() {
    val model = SolutionAnalysisModel()
    val lifetime = LifetimeDefinition()
    val ignoredVisible = Property(false)
    val showFrameworks = Property(true)
    val tree = SWEATreeModel(model, lifetime, ignoredVisible, showFrameworks) { Property(true) }
    val error = SolutionAnalysisError("CS0001", 1, 1)
    SwingUtilities.invokeAndWait {
      model.fileErrors[SolutionAnalysisIdWithContext(1, "net8.0")] = SolutionAnalysisErrors("B.cs", null, listOf(error))
      model.fileErrors[SolutionAnalysisIdWithContext(1, "net48")] = SolutionAnalysisErrors("B.cs", null, listOf(error))
      model.fileErrors[SolutionAnalysisIdWithContext(2, "net8.0")] = SolutionAnalysisErrors("A.cs", null, listOf(error), isIgnored = true)
    }

    assertEquals(1, tree.getChildCount(model), "the ignored file is hidden")
    val file = tree.getChild(model, 0) as TreeFileModel
    assertEquals("B.cs", file.fileName)
    assertEquals(1, tree.getChildCount(file), "one error for both frameworks")
    assertEquals(2, tree.getChildCount(tree.getChild(file, 0)))
    SwingUtilities.invokeAndWait { ignoredVisible.set(true) }
    assertEquals(listOf("A.cs", "B.cs"), (0 until tree.getChildCount(model)).map { (tree.getChild(model, it) as TreeFileModel).fileName })
  }

  @Test
  fun `xaml editor collector lists its events`() {
    val result = Jobs.run(ProjectManager.open(folder), "statistics:XamlEditorCollector")
    assertTrue(result.contains("rider.xaml.editor") && result.contains("layout.change"), result)
  }
}
