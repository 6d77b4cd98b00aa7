// Stand-in host: makes a registered Search Everywhere contributor as the popup does (with the folder's first text file open) and runs one search with it, showing each hit with the location its extended info gives.
package standin

import com.intellij.ide.actions.searcheverywhere.AbstractGotoSEContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem

/** The pattern searched for is the setting standin.search.pattern (empty by default). */
object SearchEverywhereContributorJob : JobKind("com.intellij.searchEverywhereContributor", "searchEverywhere") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    BackendGoto.serve(project)
    // the user has the folder's first text file open, so Recent Files has one to find
    FrontendBackend.firstTextFile(project)?.let { LocalFileSystem.getInstance().findFileByIoFile(it) }
      ?.let { file -> FrontendBackend.onEdt { FileEditorManager.getInstance(project).openFile(file, false) } }
    val factory = ExtensionInstances.instance(reg) as SearchEverywhereContributorFactory<*>
    val event = AnActionEvent.createFromDataContext("SearchEverywhere", null, Jobs.dataContext(project))
    val contributor = factory.createContributor(event)
    val pattern = System.getProperty("standin.search.pattern", "")
    val found = ArrayList<Any?>()
    val outcome = try {
      contributor.fetchElements(pattern, EmptyProgressIndicator()) { found += it; found.size < 20 }
      // each hit as the popup shows it, with the location the contributor's extended info gives
      val location = (contributor as? AbstractGotoSEContributor)?.createExtendedInfo()?.leftText
      "found ${found.size}" + if (found.isEmpty()) "" else ": " + found.joinToString { hit ->
        SearchEverywherePopup.describe(hit) + (location?.invoke(hit!!)?.let { " [$it]" } ?: "") }
    } catch (e: Exception) {
      "search failed: ${e.message ?: e.javaClass.simpleName}"
    } finally {
      contributor.dispose()
    }
    return "contributor ${contributor.searchProviderId} ('${contributor.groupName}', separate tab: ${contributor.isShownInSeparateTab}) for '$pattern': $outcome"
  }
}
