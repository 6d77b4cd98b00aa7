package com.jetbrains.rider.secondhalfc

import com.intellij.diff.DiffManager
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.ide.model.GotoKindEnumKey
import com.jetbrains.rd.ide.model.GotoKind
import com.jetbrains.rd.ide.model.MeasuredGotoResultList
import com.jetbrains.rd.ide.model.SearchPopup
import com.jetbrains.rd.ide.model.gotoModel
import com.jetbrains.rider.gotoType.RiderGotoKeyedContributor
import com.jetbrains.rider.model.riderSolutionLifecycle
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.searchEverywhere.statistics.ProtocolPerformanceTracker
import com.jetbrains.rider.searchEverywhere.statistics.RiderSearchEverywhereTimeStat
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File

/** 003B.J24 Search Everywhere's text search and timings; the assembly diff action. */
class SearchEverywhereAndDiffTest {
  @TempDir lateinit var folder: File

  private fun event(project: com.intellij.openapi.project.Project, files: Array<*>? = null) =
    AnActionEvent.createFromDataContext("test", null, DataContext {
      when (it) { CommonDataKeys.PROJECT.name -> project; CommonDataKeys.VIRTUAL_FILE_ARRAY.name -> files; else -> null }
    })

  @Test
  fun `text search finds lines outside the git folder, and it and recent files show them relative to the solution`() {
    val project = ProjectManager.open(folder)
    File(folder, "src").mkdirs()
    File(folder, "src/A.cs").writeText("class A {}\n// needle here\n")
    File(folder, ".git").mkdirs()
    File(folder, ".git/COMMIT_EDITMSG").writeText("needle\n")
    fun search(contributor: String, pattern: String) = try {
      System.setProperty("standin.search.pattern", pattern)
      Jobs.run(project, "searchEverywhere:$contributor\$Factory")
    } finally {
      System.clearProperty("standin.search.pattern")
    }
    val text = search("RiderTextSearchEverywhereContributor", "needle")
    assertTrue(text.endsWith("found 1: A.cs:2: // needle here [src${File.separator}A.cs]"), text)
    val recent = search("RiderRecentFilesSEContributor", "a.")
    assertTrue(recent.endsWith("found 1: ${File(folder, "src/A.cs").path} [src${File.separator}A.cs]"), recent)
  }

  private class Keyed : RiderGotoKeyedContributor, SearchEverywhereContributor<Any> {
    override val gotoKey = GotoKindEnumKey(GotoKind.GotoType)
    override fun getSearchProviderId() = "Types"
    override fun getGroupName() = "Types"
    override fun fetchElements(pattern: String, progressIndicator: com.intellij.openapi.progress.ProgressIndicator, consumer: com.intellij.util.Processor<in Any>) {}
    override fun processSelectedItem(selected: Any, modifiers: Int, searchText: String) = false
    override fun getElementsRenderer() = javax.swing.DefaultListCellRenderer() as javax.swing.ListCellRenderer<Any>
  }

  @Test
  fun `backend timings are recorded for the searched contributor only`() {
    val project = ProjectManager.open(folder)
    val statistic = RiderSearchEverywhereTimeStat.PerformanceStatistic(project)
    val contributor = Keyed()
    statistic.prepareStatistic()
    assertThrows(IllegalStateException::class.java) { statistic.measureFinishTime(contributor) }
    statistic.addContributorToMeasure(contributor)
    ProtocolPerformanceTracker(project, statistic).adviseToSearchSession()
    val popup = SearchPopup()
    project.solution.gotoModel.searchPopups[GotoKindEnumKey(GotoKind.GotoType)] = popup
    val now = System.currentTimeMillis()
    popup.getItemsTask.fire(MeasuredGotoResultList(emptyList(), now, now))
    statistic.flushLoggedPerformanceStatistic()
    val event = RiderSearchEverywhereTimeStat.GROUP.logged.last()
    assertEquals("searchResultTime", event.eventId)
    assertEquals("Types", event.data["contributorID"])
    assertTrue(event.data.containsKey("backendStartMs") && event.data.containsKey("backendMs"))
  }

  @Test
  fun `two assemblies are compared once the project model is ready, and without a selection the action is hidden`() {
    val project = ProjectManager.open(folder)
    val files = arrayOf("a.dll", "b.DLL").map { LocalFileSystem.findFileByIoFile(File(folder, it).apply { writeText("MZ") })!! }.toTypedArray()
    val action = ActionManager.getInstance().getAction("AssemblyDiff")!!
    val e = event(project, files)
    action.update(e)
    assertFalse(e.presentation.isVisible, "off while the registry key is off")
    Registry.get("rider.assembly.diff").setValue(true)
    try {
      action.update(e)
      assertTrue(e.presentation.isVisible && !e.presentation.isEnabled)
      project.solution.riderSolutionLifecycle.isProjectModelReady.set(true)
      action.update(e)
      assertTrue(e.presentation.isEnabled)
      action.actionPerformed(e)
      assertEquals("a.dll vs b.DLL", DiffManager.getInstance().shown.last().windowTitle)
      val noSelection = event(project)
      action.update(noSelection)
      assertFalse(noSelection.presentation.isVisible)
    } finally {
      Registry.get("rider.assembly.diff").setValue(false)
    }
  }
}
