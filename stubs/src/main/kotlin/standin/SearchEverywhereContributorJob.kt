// Stand-in host: makes a registered Search Everywhere contributor as the popup does and runs one search with it.
package standin

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project

/** The pattern searched for is the setting standin.search.pattern (empty by default). */
object SearchEverywhereContributorJob : JobKind("com.intellij.searchEverywhereContributor", "searchEverywhere") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    BackendGoto.serve(project)
    val factory = ExtensionInstances.instance(reg) as SearchEverywhereContributorFactory<*>
    val event = AnActionEvent.createFromDataContext("SearchEverywhere", null, Jobs.dataContext(project))
    val contributor = factory.createContributor(event)
    val pattern = System.getProperty("standin.search.pattern", "")
    val found = ArrayList<Any?>()
    val outcome = try {
      contributor.fetchElements(pattern, EmptyProgressIndicator()) { found += it; found.size < 20 }
      "found ${found.size}" + if (found.isEmpty()) "" else ": " + found.joinToString { SearchEverywherePopup.describe(it) }
    } catch (e: Exception) {
      "search failed: ${e.message ?: e.javaClass.simpleName}"
    } finally {
      contributor.dispose()
    }
    return "contributor ${contributor.searchProviderId} ('${contributor.groupName}', separate tab: ${contributor.isShownInSeparateTab}) for '$pattern': $outcome"
  }
}
