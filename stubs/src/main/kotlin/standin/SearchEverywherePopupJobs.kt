// Stand-in host: the Search Everywhere popup (the platform's, not in the tree) as jobs: it gathers items from the registered contributors and from its own file search, and hands them to the registered classifiers, equality providers, tab strategies and preview listeners.
package standin

import com.intellij.ide.actions.SearchEverywhereClassifier
import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor
import com.intellij.ide.actions.searcheverywhere.PSIPresentationBgRendererWrapper
import com.intellij.ide.actions.searcheverywhere.PreviewListener
import com.intellij.ide.actions.searcheverywhere.SEResultsEqualityProvider
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.intellij.ide.actions.searcheverywhere.TabsCustomizationStrategy
import com.intellij.ide.actions.searcheverywhere.WeightedSearchEverywhereContributor
import com.intellij.internal.statistic.service.fus.collectors.FeatureUsagesCollector
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.Processor
import java.io.File
import javax.swing.JList
import javax.swing.ListCellRenderer
import kotlin.time.Duration.Companion.milliseconds

/**
 * The pattern is the setting standin.search.pattern (empty: every file); the popup's own file search looks in the
 * project folder and in the folder standin.search.root (files outside the solution).
 */
object SearchEverywherePopup {
  /** The platform's file search of the popup: files whose name holds the pattern (its wrapper adds their presentation). */
  class FileSearch(private val project: Project) : WeightedSearchEverywhereContributor<Any> {
    override fun getSearchProviderId() = "FileSearchEverywhereContributor"
    override fun getGroupName() = "Files"
    override fun processSelectedItem(selected: Any, modifiers: Int, searchText: String) = false
    override fun getElementsRenderer(): ListCellRenderer<in Any> = javax.swing.DefaultListCellRenderer()
    override fun fetchWeightedElements(pattern: String, progressIndicator: ProgressIndicator, consumer: Processor<in FoundItemDescriptor<Any>>) {
      val roots = listOfNotNull(project.basePath, System.getProperty("standin.search.root")).map { File(it) }
      for (f in roots.flatMap { r -> r.walk().filter { it.isFile && !it.path.contains("/.") }.sortedBy { it.path }.toList() }) {
        if (!f.name.contains(pattern, ignoreCase = true)) continue
        val psi = LocalFileSystem.getInstance().findFileByIoFile(f)?.let { PsiManager.getInstance(project).findFile(it) } ?: continue
        if (!consumer.process(FoundItemDescriptor(psi, 0))) return
      }
    }
  }

  fun pattern(): String = System.getProperty("standin.search.pattern", "")

  fun contributors(project: Project): List<SearchEverywhereContributor<*>> {
    BackendGoto.serve(project)
    val event = AnActionEvent.createFromDataContext("SearchEverywhere", null, Jobs.dataContext(project))
    return SearchEverywhereContributor.EP_NAME.extensionList.map { (it as SearchEverywhereContributorFactory<*>).createContributor(event) } +
           PSIPresentationBgRendererWrapper.wrapIfNecessary(FileSearch(project))
  }

  /** The items the popup shows for the pattern, with the contributor that found each; a contributor that fails is reported. */
  fun found(project: Project, notes: MutableList<String>): List<SearchEverywhereFoundElementInfo> {
    val out = ArrayList<SearchEverywhereFoundElementInfo>()
    for (c in contributors(project)) {
      try {
        c.fetchElements(pattern(), EmptyProgressIndicator()) { out += SearchEverywhereFoundElementInfo(it, 0, c); out.size < 50 }
      } catch (e: Exception) {
        notes += "${c.searchProviderId} failed: ${e.message ?: e.javaClass.simpleName}"
      }
    }
    return out
  }

  fun describe(item: Any?): String = when (val i = (item as? PSIPresentationBgRendererWrapper.PsiItemWithPresentation)?.item ?: item) {
    is PsiFile -> i.virtualFile?.path ?: i.name
    else -> i.toString()
  }

  private fun job(ep: String, prefix: String, run: (Project, Any) -> String): List<Job> = Host.extensions(ep).map { reg ->
    Job(prefix + ":" + reg.implementation!!.substringAfterLast('.'), reg.plugin) { p -> run(p, ExtensionInstances.instance(reg)) }
  }

  private fun header(project: Project, notes: MutableList<String>, items: List<SearchEverywhereFoundElementInfo>) =
    "search for '${pattern()}': ${items.size} items" + notes.joinToString("") { "\n  $it" }

  fun jobs(): List<Job> =
    job(SEResultsEqualityProvider.EP_NAME.name, "searchEverywhereEquality") { project, ext ->
      val notes = ArrayList<String>()
      val items = found(project, notes)
      val kept = ArrayList<SearchEverywhereFoundElementInfo>()
      val lines = items.map { info ->
        val action = (ext as SEResultsEqualityProvider).compareItems(info, kept.toList())
        if (action.toString() != "Skip") kept += info
        "  ${describe(info.element)} (${info.contributor.searchProviderId}): $action"
      }
      header(project, notes, items) + lines.joinToString("") { "\n$it" } + "\nshown: ${kept.size}"
    } +
    job(SearchEverywhereClassifier.EP_NAME.name, "searchEverywhereClassifier") { project, ext ->
      val notes = ArrayList<String>()
      val items = found(project, notes)
      val classifier = ext as SearchEverywhereClassifier
      val list = JList<Any>()
      header(project, notes, items) + items.mapIndexed { i, info ->
        // the popup hands the classifiers its items as their contributors found them, without the presentation it wraps them in
        val item = (info.element as? PSIPresentationBgRendererWrapper.PsiItemWithPresentation)?.item ?: info.element
        val rendered = classifier.getListCellRendererComponent(list, item, i, false, false)
        "\n  ${describe(item)}: class=${classifier.isClass(item)}, symbol=${classifier.isSymbol(item)}, file=${classifier.getVirtualFile(item)?.path}, " +
        "renderer=${rendered?.javaClass?.simpleName ?: "the platform's"}"
      }.joinToString("")
    } +
    job("com.intellij.searchEverywhere.tabsCustomizationStrategy", "searchEverywhereTabs") { project, ext ->
      val all = contributors(project)
      val tabs = (ext as TabsCustomizationStrategy).getSeparateTabContributors(all)
      "contributors: " + all.joinToString { "${it.searchProviderId} ('${it.groupName}', separate tab: ${it.isShownInSeparateTab})" } +
      "\nseparate tabs: " + (if (tabs.isEmpty()) "none" else tabs.joinToString { "${it.searchProviderId} ('${it.groupName}')" })
    } +
    job(PreviewListener.EP_NAME.name, "searchEverywherePreview") { project, ext ->
      val notes = ArrayList<String>()
      val items = found(project, notes)
      val groups = ExtensionInstances.of<Any>("com.intellij.statistics.counterUsagesCollector").mapNotNull { (it as? FeatureUsagesCollector)?.getGroup() }
      val before = groups.associateWith { it.logged.size }
      val shown = items.firstOrNull() ?: return@job header(project, notes, items) + "\nnothing to preview"
      val start = System.nanoTime()
      val file = (PSIPresentationBgRendererWrapper.toPsi(shown.element) as? PsiFile)?.virtualFile
      val text = file?.let { String(it.contentsToByteArray()) }
      val took = ((System.nanoTime() - start) / 1_000_000).milliseconds
      (ext as PreviewListener).onPreviewDataReady(project, shown, took)
      val logged = groups.flatMap { g -> g.logged.drop(before.getValue(g)).map { "${g.id}: $it" } }
      header(project, notes, items) + "\npreview of ${describe(shown.element)} ready in $took (${text?.length ?: 0} chars)" +
      "\nlogged: " + (if (logged.isEmpty()) "nothing" else logged.joinToString())
    }
}
