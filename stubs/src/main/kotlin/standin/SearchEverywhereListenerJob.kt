// Stand-in host: plays the Search Everywhere popup (the platform's, not in the tree) for the part's search listener that nothing registers: the popup opens for this client, tells the listener of the search and of each item its contributors find, and the preview then asks the backend for the previews of all items at once.
package standin

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.actions.SearchEverywhereAction
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.intellij.ide.actions.searcheverywhere.SearchListenerEx
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.RdFileProjectDataForPreview
import com.jetbrains.rd.ide.model.RdPreviewSession
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.ConcurrentHashMap

/** The pattern is standin.search.pattern, as for the popup's other jobs. */
object SearchEverywhereListenerJob {
  private const val LISTENER = "com.jetbrains.rider.searchEverywhere.preview.RiderPreviewPropagatingSearchListener"
  private const val MANAGER = "com.jetbrains.rider.searchEverywhere.preview.RiderPreviewSessionManager"

  fun jobs(): List<Job> {
    if (PartClasses.load(LISTENER) == null) return emptyList()
    return listOf(Job("searchEverywhereListener:RiderPreviewPropagatingSearchListener", PartClasses.partOf(LISTENER) ?: "003_com") { run(it) })
  }

  private fun run(project: Project): String {
    val session = ClientSessionsUtil.getCurrentSession(project)
    val popups = project.getUserData(SearchEverywhereAction.SEARCH_EVERYWHERE_POPUP)
                 ?: ConcurrentHashMap<ClientId, Disposable>().also { project.putUserData(SearchEverywhereAction.SEARCH_EVERYWHERE_POPUP, it) }
    val popup = Disposer.newDisposable("Search Everywhere popup")
    popups[session.clientId] = popup
    val lifetime = LifetimeDefinition()
    try {
      // the user has the folder's first text file open (the backend opened it), so Recent Files finds it
      val opened = Host.extensions(FileEditorModelHandlerJob.ep).firstOrNull()?.let { FileEditorModelHandlerJob.run(project, it).lineSequence().first() }
      val listener = Instances.create(Instances.loadClass(LISTENER), project) as SearchListenerEx
      val contributors = SearchEverywherePopup.contributors(project)
      val pattern = SearchEverywherePopup.pattern()
      listener.searchStarted(pattern, contributors.toMutableList())
      val items = ArrayList<SearchEverywhereFoundElementInfo>()
      val notes = ArrayList<String>()
      for (c in contributors) {
        val before = items.size
        try {
          c.fetchElements(pattern, EmptyProgressIndicator()) { items += SearchEverywhereFoundElementInfo(it, 0, c); items.size < 50 }
        } catch (e: Exception) {
          notes += "${c.searchProviderId} failed: ${e.message ?: e.javaClass.simpleName}"
        }
        if (items.size > before) listener.elementsAdded(items.subList(before, items.size).toMutableList())
        listener.contributorFinished(c, false)
      }
      listener.searchFinished(items.map { it.element }.toMutableList())
      val out = StringBuilder("search for '$pattern': ${items.size} items from " + contributors.joinToString { it.searchProviderId })
      opened?.let { out.append("\n  open before the search: ").append(it) }
      notes.forEach { out.append("\n  ").append(it) }
      val manager = Instances.loadClass(MANAGER).getMethod("getInstance", com.intellij.openapi.client.ClientProjectSession::class.java).invoke(null, session)
      val preview = manager.javaClass.getMethod("getOrCreatePreviewSession").invoke(manager) ?: return "$out\nno preview session: the popup is not open"
      val kept = preview.javaClass.getMethod("getFoundItemsWithPreview").invoke(preview) as Map<*, *>
      out.append("\nitems kept for the preview: ").append(if (kept.isEmpty()) "none (no contributor that found items hands previews to the backend)" else "")
      for ((propagator, found) in kept) out.append("\n  ${propagator!!.javaClass.simpleName}: ${(found as List<*>).joinToString { (it as SearchEverywhereFoundElementInfo).element.let { e -> (e as? com.intellij.openapi.vfs.VirtualFile)?.path ?: SearchEverywherePopup.describe(e) } }}")
      // the preview asks for all of them once it has asked for a few one by one
      val asked = ArrayList<RdFileProjectDataForPreview>()
      (preview.javaClass.getMethod("getRdSession").invoke(preview) as RdPreviewSession).requestPreviewsForSlice?.advise(lifetime.lifetime) { asked += it }
      preview.javaClass.getMethod("calculateKeysAndRequestPreviewForAllItems").invoke(preview)
      out.append("\nbackend asked for the previews of: ").append(if (asked.isEmpty()) "nothing (no kept item has a PSI file with a project-model entry of a project here)"
                                                              else asked.joinToString { "${it.filePath} in ${it.projectLocation}" })
      return out.toString()
    } finally {
      lifetime.terminate()
      Disposer.dispose(popup)
      popups.remove(session.clientId)
    }
  }
}
