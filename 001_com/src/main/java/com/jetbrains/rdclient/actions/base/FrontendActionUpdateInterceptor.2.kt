package com.jetbrains.rdclient.actions.base

import com.intellij.ide.ui.customization.CustomisedActionGroup
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionWithDelegate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.impl.Utils
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.ActionProvider
import com.jetbrains.rd.actions.isEnabled
import com.jetbrains.rd.actions.isVisible
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.ActionModelWithId
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.SeparatorModel
import com.jetbrains.rdclient.actions.cwm.createActionUpdateRequest
import com.jetbrains.rdclient.client.getFrontendAppSession
import com.jetbrains.rdclient.client.getProtocol
import kotlin.coroutines.coroutineContext

internal val LOG = Logger.getInstance(FrontendActionUpdateInterceptor::class.java)

internal val BACKEND_CHILDREN = Key.create<List<GroupIdAndChildrenModel>>("BACKEND_CHILDREN")

internal val AsyncActionGroupExpandResponseKey =
  Key.create<AsyncActionGroupExpandResponse>("AsyncActionGroupExpandResponseKey")

/**
 * Throws ClassCastException unless the event's update session is suspending.
 */
private fun AnActionEvent.getSuspendingSession(): SuspendingUpdateSession =
  updateSession as SuspendingUpdateSession


/**
 * The backend wins when the local presentation is not both enabled and visible but the backend's
 * is, or when only the local one is hidden. Local disabled and visible against backend enabled and
 * visible gives true.
 */
private fun Presentation.isBackendPresentationPreferred(backendPresentation: PresentationModel): Boolean =
  if (!isEnabledAndVisible && backendPresentation.isEnabled && backendPresentation.isVisible)
    true
  else !isVisible && backendPresentation.isVisible

/**
 * Identity of an action used to match local and remote children when merging groups.
 */
private fun getIdForMerge(action: AnAction): String = when (action) {
  is CustomisedActionGroup -> getIdForMerge(action.delegate)
  is MergingGroup<*> -> getIdForMerge(action.remote)
  is Separator -> if (!action.text.isNullOrEmpty()) "<${action.text}>" else "<>"
  else -> getIdForMerge0(action)
}

/**
 * Actions without a registered id fall back to a hash-code id, so they match only a remote child
 * producing the same string.
 */
private fun getIdForMerge0(action: AnAction) =
  ActionProvider.getId(action) ?: "#<${action.hashCode()}>"

/**
 * Returns null for Go to Action when there is no frontend session, no protocol or no backend
 * presentation.
 */
private suspend fun AnActionEvent.expandResponse(backendActionId: String): AsyncActionGroupExpandResponse? {
  // Go to Action asks the backend directly; elsewhere the response is provided via the coroutine context
  val presentationModel =
    if (place == "GoToAction") {
      val frontendCtx = this.dataContext
      val sessionElement = getFrontendAppSession(frontendCtx) ?: return null
      val asyncActionsModel = getProtocol(sessionElement)?.asyncActionsModel ?: return null
      // The request is built inside a read action because it is given the event's data context.
      val requestModel = readAction {
        buildUpdateRequest(backendActionId, this)
      }

      asyncActionsModel.update.startSuspending(requestModel)
    }
    else {
      val context = coroutineContext
      val expandResponse = context[AsyncActionGroupExpandResponseElement]
                           ?: throw AssertionError("AsyncActionGroupExpandResponseElement not set")
      // This return leaves the function directly, so only the Go to Action branch reaches the
      // wrapping below.
      return expandResponse.value.await()
    }


  // A single backend presentation is wrapped as a response with one entry and two empty lists.
  return presentationModel?.let { presentationModel ->
    AsyncActionGroupExpandResponse(
      listOf(ActionIdAndPresentationModel(backendActionId, presentationModel)), emptyList(), emptyList()
    )
  }

}

private suspend fun ActionGroup.childrenCached(
  interceptorCtx: InterceptorContextElement?,
  original: suspend () -> Array<AnAction>
): Array<AnAction> {

  // Delegating groups skip the cache, so every call goes to the original.
  if (this is ActionWithDelegate<*>) return original.invoke()

  interceptorCtx?.let { ctx ->
    val cache = ctx.childrenCache
    // The cache is keyed by group. The first call stores the array, and later calls return it
    // without calling the original.
    if (cache != null) {
      cache[this]?.let { return it }

      val result = original.invoke()
      cache[this] = result
      return result
    }
  }

  // Without an interceptor context or cache, the original runs every time.
  return original.invoke()
}

private fun logGroupOperationResult(
  operation: String,
  group: Any?,
  place: String,
  groupId: String,
  vararg messages: Pair<String, Any?>,
) {
  val groupName = if (group is MergingGroup<*>) "merged " else ""
  val opName = Utils.operationName(group, operation, place, ::getActionId)

  // For a merging group with id Foo and operation expand, this gives "(expand, merged Foo)".
  val loggingId = "($operation, $groupName$groupId)"
  LOG.debug("$loggingId: $opName\n  ${
    messages
      .joinToString("\n  ") { pair ->
        formatPair(
          loggingId,
          pair
        )
      }
  }")
}

private fun buildUpdateRequest(s: String, event: AnActionEvent): AsyncActionUpdateRequest =
  createActionUpdateRequest(
    s,
    event.place, event.dataContext,
    event.uiKind, null
  )

private fun getActionId(it: Any): String? =
  ActionProvider.getId(it as? AnAction ?: return null)

/**
 * A registered id wins. The delegate and hash-code forms are reached only when no id exists.
 */
private fun getDebugName(o: Any?): String = (o as? AnAction)?.let {
  ActionProvider.getId(it)
} ?: (o as? ActionWithDelegate<*>)?.let {
  "${it.javaClass.simpleName}/${getDebugName(it.delegate)}"
} ?: (o as? AnAction)?.let {
  "${it.javaClass.simpleName} ${getIdForMerge(it)}"
} ?: (o as? String) ?: (o?.javaClass?.simpleName ?: "null")

private fun describeItem(o: Any?): CharSequence = getDebugName(o)

private fun describeItemAlt(o: Any?): CharSequence = getDebugName(o)

private fun getRegistrationLabel(it: ActionRegistrationModel): CharSequence =
  (it as? ActionModelWithId)?.actionId
  ?: (it as? SeparatorModel)?.let { "Separator <${it.text ?: ""}>" }
  ?: it.javaClass.simpleName

private fun formatPair(s: String, pair: Pair<String, Any?>): CharSequence {
  val (k, v) = pair

  var valStr: String? = null
  when (v) {
    // A null value prints as "null".
    null -> {}
    is Array<*> -> {
      valStr = "[${v.joinToString(", ") { describeItem(it) }}]"
    }

    is Collection<*> -> {
      valStr = "[${v.joinToString(", ") { describeItemAlt(it) }}]"
    }

    is String -> valStr = v
    is GroupIdAndChildrenModel -> valStr = "[${v.children.joinToString(", ") { getRegistrationLabel(it) }}]"
    else -> {
      valStr = "unknown: ${v.javaClass}"
    }
  }

  return "$s $k: $valStr"
}
