// Stand-in for the platform's show-usages popup: the handler finds the usages, the popup shows them at the position.
package com.intellij.find.actions

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint
import com.intellij.usages.Usage
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

class ShowUsagesParameters private constructor(val project: Project, val editor: Editor?, val popupPosition: RelativePoint, val maxUsages: Int) {
  fun withUsages(maxUsages: Int): ShowUsagesParameters = ShowUsagesParameters(project, editor, popupPosition, maxUsages)

  companion object {
    const val DEFAULT_MAX_USAGES = 100
    @JvmStatic fun initial(project: Project, editor: Editor?, popupPosition: RelativePoint): ShowUsagesParameters =
      ShowUsagesParameters(project, editor, popupPosition, DEFAULT_MAX_USAGES)
  }
}

/** Finds the usages a show-usages popup lists. */
interface ShowUsagesActionHandler {
  /** Finds up to [maxUsages] usages. */
  fun findUsages(maxUsages: Int): Collection<Usage>
}

/** The popup that lists usages. */
interface ShowUsagesPopup : Disposable {
  fun show(position: RelativePoint, usages: Collection<Usage>)
}

open class ShowUsagesManager(val project: Project) {
  /** Where the last popup was shown and what it listed. */
  @Volatile var lastShown: Pair<RelativePoint, Collection<Usage>>? = null
    private set

  /** Finds the usages with the handler and shows them in the popup; the result is the usages shown. */
  fun showElementUsagesWithResult(parameters: ShowUsagesParameters, handler: ShowUsagesActionHandler, popup: ShowUsagesPopup): Future<Collection<Usage>> {
    val usages = handler.findUsages(parameters.maxUsages)
    popup.show(parameters.popupPosition, usages)
    lastShown = parameters.popupPosition to usages
    return CompletableFuture.completedFuture(usages)
  }

  companion object {
    private val managers = java.util.concurrent.ConcurrentHashMap<Project, ShowUsagesManager>()
    @JvmStatic fun getInstance(project: Project): ShowUsagesManager = managers.getOrPut(project) { ShowUsagesManager(project) }
  }
}
