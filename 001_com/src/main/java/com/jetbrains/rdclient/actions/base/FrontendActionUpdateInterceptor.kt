/*
 * Hooks into the IntelliJ action update pipeline on a frontend client so that action presentations
 * and group children can come from a backend over the client protocol and be merged with local
 * ones. expandActionGroup runs the platform expansion twice when needed. The first pass runs in a
 * collecting InterceptorContextElement, where updateAction and getGroupChildren record backend ids
 * in a shared concurrent set and return local results or skip. The second pass shares the same
 * children cache and resolves those ids against one backend response taken from the coroutine
 * context. runUpdateSessionForInputEvent decides locally or through a backend rearrange request
 * which action an input event goes to.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.ide.ui.customization.CustomisedActionGroup
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.ActionUpdaterInterceptor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.actionSystem.impl.SkipOperation
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.impl.Utils
import com.intellij.openapi.actionSystem.impl.rearrangeByPromoters
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.keymap.impl.UpdateResult
import com.intellij.openapi.util.registry.Registry
import com.intellij.serviceContainer.ComponentManagerImpl
import com.jetbrains.rd.actions.ActionProvider
import com.jetbrains.rd.actions.applyPresentationModel
import com.jetbrains.rd.actions.isEnabled
import com.jetbrains.rd.actions.toCompositeActionId
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.ide.model.ActionModelWithId
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.AsyncActionRearrangeRequest
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import com.jetbrains.rd.ide.model.getAsyncActionsModel
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rd.ui.bindable.views.BackendShortcutSpecificWrapper
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import com.jetbrains.rdclient.actions.cwm.FrontendActionsRegistrationHost
import com.jetbrains.rdclient.actions.cwm.FrontendPresentationDecorator
import com.jetbrains.rdclient.client.getFrontendAppSession
import com.jetbrains.rdclient.client.getProtocol
import com.jetbrains.rdclient.client.isConnectedAndResponsive
import com.jetbrains.rdclient.editorActions.cwm.FrontendAsyncEditorActionHandler
import com.jetbrains.rdclient.services.RdActionsSupport
import java.util.concurrent.ConcurrentHashMap
import javax.swing.text.JTextComponent
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import com.intellij.openapi.actionSystem.ActionWithDelegate
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.isVisible
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.asyncActionsModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.SeparatorModel
import com.jetbrains.rdclient.actions.cwm.createActionUpdateRequest

/**
 * Every override takes the platform's `original` lambda and returns its result, a backend-derived
 * result, or true when it has already filled the presentation itself.
 */
open class FrontendActionUpdateInterceptor : ActionUpdaterInterceptor {
    /**
     * `.value` reads the session's current connected-and-responsive state for the data context's
     * project; a null session counts as disconnected.
     */
    override suspend fun isConnected(session: ClientAppSession?, dataContext: DataContext): Boolean {
        return session != null && session.isConnectedAndResponsive(dataContext.getProject()).value
    }

    override fun treatDefaultActionGroupAsDynamic(): Boolean = true

    /**
     * Returns true when the presentation was settled here, the local update result when the
     * backend is not needed, or the result of applying the backend presentation found in the
     * expand response.
     */
    override suspend fun updateAction(action: AnAction, event: AnActionEvent, original: suspend () -> Boolean?): Boolean? {
        LOG.trace { "updateAction: $action" }
        // Actions that are not BackendActionTrait are hidden and disabled for BackendOnly or
        // Disabled behavior, and the true return keeps the platform from updating them. Only
        // FrontendThenBackend continues down the backend path; every other behavior uses the local
        // update.
        if (action !is BackendActionTrait) {
            val behavior = ActionRemoteBehaviorSpecification.getActionBehavior(action)
            if (behavior == ActionRemoteBehavior.BackendOnly || behavior == ActionRemoteBehavior.Disabled) {
                event.presentation.isEnabledAndVisible = false
                return true
            }
            if (behavior != ActionRemoteBehavior.FrontendThenBackend) return original()
        }

        // Backend actions start disabled, so they stay disabled if no backend presentation is
        // applied later.
        if (action is BackendActionTrait) {
            event.presentation.isEnabled = false
        }
        val client = event.dataContext.getFrontendAppSession()
        val isConnected = isConnected(client, event.dataContext)
        // When disconnected, a backend action keeps its disabled presentation and is also hidden,
        // but only at the "ContextToolbar" place.
        if (!isConnected) {
            if (action is BackendActionTrait) {
                if (event.place == "ContextToolbar") {
                    event.presentation.isVisible = false
                }
                return true
            } else {
                return original()
            }
        }
        // A MergingGroup is identified by its remote half, so its backend id is the one whose
        // presentation is looked up.
        val remote = (action as? MergingGroup)?.remote ?: action

        val frontendActionId = ActionProvider.getId(remote)
        // Without a frontend id there is no backend id to ask for, so the presentation is left as
        // it is, which stays disabled for backend actions.
        if (frontendActionId == null) {
            LOG.warn("No actionId for ${Utils.operationName(action, "update", event.place)}")
            return true
        }
        val backendActionId = ApplicationManager.getApplication().serviceAsync<RdActionsSupport>().getBackendActionId(frontendActionId)

        // For a delegating action with a frontend counterpart, the strategy and frontendUpdate are
        // computed in one read action. If frontendUpdate succeeded and the strategy does not
        // involve the frontend, the frontend presentation is not computed. Otherwise an enabled
        // frontend presentation answers the update without any backend lookup.
        if (action is BackendDelegatingAction && action.frontendAction != null) {
            val (strategy, updateResult) = event.getSuspendingSession().readAction {
                BackendDelegatingAction.getStrategy(frontendActionId, event.dataContext) to action.frontendUpdate(frontendActionId, event.dataContext, event.presentation, event.place, event.inputEvent)
            }
            val frontendAction = if (updateResult && !strategy.isFrontendInvolved) {
                null
            } else {
                event.getSuspendingSession().presentationSuspend(action.frontendAction)
            }
            if (frontendAction?.isEnabled == true) {
                event.presentation.isEnabled = frontendAction.isEnabled
                event.presentation.putClientProperty(
                    BackendDelegatingAction.FRONTEND_UPDATE_RESULT,
                    BackendDelegatingAction.FrontendUpdateResult(
                        strategy,
                        updateResult,
                        true
                    )
                )
                return true
            } else {
                // The result is recorded with false before falling through, so later code that
                // reads FRONTEND_UPDATE_RESULT knows the frontend action was not enabled.
                event.presentation.putClientProperty(
                    BackendDelegatingAction.FRONTEND_UPDATE_RESULT,
                    BackendDelegatingAction.FrontendUpdateResult(
                        strategy,
                        updateResult,
                        false
                    )
                )
            }
        }
        // A null result marks an action whose state must come from the backend, because backend
        // actions never run the local update.
        val result = if (action is BackendActionTrait) null else original()

        // A missing presentation for the backend id falls back to whether the local update
        // returned true. A found presentation is applied, decorated and given any inline actions,
        // and then the method returns true.
        suspend fun processBackendResponse(response: AsyncActionGroupExpandResponse?): Boolean {
            val backendPresentation = response?.presentations?.find { it.id == backendActionId }?.presentation
            if (backendPresentation == null) {
                LOG.warn("Non-cached operation ${Utils.operationName(action, "update", event.place)}, backendActionId=$backendActionId, response${if (response == null) "=null" else "!=null"}")
                return result == true
            }

            // For a merged group the local presentation wins unless isBackendPresentationPreferred
            // says the backend one is more visible or more enabled.
            if (action is MergingGroup) {
                if (event.presentation.isBackendPresentationPreferred(backendPresentation)) {
                    applyPresentationModel(action, event.presentation, backendPresentation)
                }
            } else {
                applyPresentationModel(action, event.presentation, backendPresentation)
            }

            BackendCustomComponentAction.initIfNeeded(backendActionId, event.presentation, backendPresentation)

            FrontendPresentationDecorator.decorate(backendActionId, action, event)

            // `response` is non-null here because a presentation was found in it; with no
            // inline-actions entry for this id the method stops early with true.
            val inlineActions = response.inlineActions.find { it.id == backendActionId }?.children ?: return true
            val host = ApplicationManager.getApplication().serviceAsync<FrontendActionsRegistrationHost>()
            event.presentation.putClientProperty(
                ActionUtil.INLINE_ACTIONS,
                inlineActions.mapNotNull { host.processRegistration(it) }
            )

            return true
        }

        // In the collecting pass backendIds is non-null, so the id is recorded and either the
        // local result is returned or SkipOperation tells the platform to skip this action until
        // the response pass.
        val interceptorContext = InterceptorContextElement.get()
        interceptorContext.backendIds?.let { backendIds ->
            backendIds += backendActionId
            if (result != null) return result
            throw SkipOperation("presentation:$backendActionId")
        }
        // In the response pass a merged group always consults the backend, even when its local
        // update gave a result.
        if (result == null || action is MergingGroup) {
            val response = event.expandResponse(backendActionId)
            return processBackendResponse(response)
        }
        return result
    }

    /**
     * Frontend-only groups and groups without an id use local children only, cached per expansion.
     * Everything else either contributes its backend id to the collecting pass or is merged with
     * the backend children from the expand response.
     */
    override suspend fun getGroupChildren(group: ActionGroup, event: AnActionEvent, original: suspend () -> Array<AnAction>?): Array<AnAction>? {
        val interceptorContext = InterceptorContextElement.get()
        val remote = (group as? MergingGroup)?.remote ?: group

        val frontendId = ActionProvider.getId(remote)
        if (frontendId == null) {
            return group.childrenCached(interceptorContext) { original() ?: emptyArray() }
        }
        val backendId = ApplicationManager.getApplication().serviceAsync<RdActionsSupport>().getBackendActionId(frontendId)

        if (ActionRemoteBehaviorSpecification.getActionBehavior(group) == ActionRemoteBehavior.FrontendOnly) {
            return group.childrenCached(interceptorContext) { original() ?: emptyArray() }
        }
        val client = event.dataContext.getFrontendAppSession()
        val isConnected = isConnected(client, event.dataContext)
        if (!isConnected || interceptorContext.backendIds != null) {
            // The id is recorded even when disconnected, as long as this is the collecting pass.
            interceptorContext.backendIds?.add(backendId)
            if (!isConnected) {
                // While disconnected, backend children cached on a toolbar presentation by an
                // earlier expansion are wrapped into a response holding children only, so the
                // toolbar keeps its last known contents.
                event.presentation.getClientProperty(BACKEND_CHILDREN)?.let {
                    it as List<GroupIdAndChildrenModel>
                    val response = AsyncActionGroupExpandResponse(
                        emptyList(),
                        it,
                        emptyList()
                    )
                    return getGroupChildrenImpl(group, event, frontendId, backendId, interceptorContext, response, original)
                }
            }
            // A backend group with no backend data has no local children to show.
            if (group is BackendActionTrait) {
                return emptyArray()
            }
            return group.childrenCached(interceptorContext) { original() ?: emptyArray() }
        }
        val response = event.expandResponse(backendId)
        return getGroupChildrenImpl(group, event, frontendId, backendId, interceptorContext, response, original)
    }

    /**
     * Looks up the children entry for backendId in the response. Backend groups get only the
     * backend registrations; other groups get their local children, merged with the backend ones
     * when an entry exists.
     */
    private suspend fun getGroupChildrenImpl(
        group: ActionGroup,
        event: AnActionEvent,
        frontendId: String,
        backendId: String,
        interceptorContext: InterceptorContextElement,
        expandResponse: AsyncActionGroupExpandResponse?,
        original: suspend () -> Array<AnAction>?
    ): Array<AnAction>? {
        val backendChildrenResponse = expandResponse
            ?.children
            ?.find { it.id == backendId }

        if (backendChildrenResponse == null && (group is BackendActionTrait || group is MergingGroup)) {
            LOG.warn("Non-cached operation ${Utils.operationName(group, "getChildren", event.place)}, backendActionId=$backendId, response${if (expandResponse == null) "=null" else "!=null"}")
        }
        val host = ApplicationManager.getApplication().serviceAsync<FrontendActionsRegistrationHost>()

        if (group is BackendActionTrait) {
            // Toolbars keep the backend children on the presentation for reuse by getGroupChildren
            // while disconnected.
            if (event.isFromActionToolbar && backendChildrenResponse != null) {
                event.presentation.putClientProperty(BACKEND_CHILDREN, listOf(backendChildrenResponse))
            }
            // Each backend registration model is turned into a local action by the host; models
            // that it maps to null are dropped.
            val res = backendChildrenResponse?.children?.mapNotNull { host.processRegistration(it) }?.toTypedArray()
            @Suppress("KotlinConstantConditions")
            if (LOG.isDebugEnabled) {
                logGroupOperationResult("children", group, event.place, frontendId, "backend" to res)
            }
            return res ?: emptyArray()
        }

        // These local functions are passed to mergeChildren as references, so that matching uses
        // getIdForMerge and matched pairs of groups become a MergingGroup.
        fun mergeKeyOf(it: AnAction) = getIdForMerge(it)
        fun mergeGroups(a: ActionGroup, b: ActionGroup) = MergingGroup(a, b)

        // The cache is shared between both passes of expandActionGroup, so the local children
        // computed while collecting ids are reused when merging.
        val frontendChildren = group.childrenCached(interceptorContext) { original() ?: emptyArray() }
        if (backendChildrenResponse == null) {
            @Suppress("KotlinConstantConditions")
            if (LOG.isDebugEnabled) {
                logGroupOperationResult("children", group, event.place, frontendId, "frontend" to frontendChildren)
            }
            return frontendChildren
        }
        // takeIf turns the id into null when extracting the non-customized id changes nothing, so
        // customized and non-customized backend children are only looked up separately for a
        // customized id.
        val nonCustomizedId = ActionProvider.extractNonCustomizedId(backendId).takeIf { it != backendId }

        val nonCustomizedBackendChildrenResponse = nonCustomizedId?.let { expandResponse?.children?.find { it.id == nonCustomizedId } }
        // For a customised group, its delegate's uncustomised children are passed to the merge
        // alongside the customised ones.
        val nonCustomizedFrontendChildren = (((group as? MergingGroup)?.local ?: group) as? CustomisedActionGroup)?.let { cpg ->
            event.getSuspendingSession().childrenSuspend(cpg.delegate)
        }
        // Both backend entries are stored on the toolbar presentation, and listOfNotNull drops the
        // non-customized one when it is absent.
        if (event.isFromActionToolbar) {
            event.presentation.putClientProperty(BACKEND_CHILDREN, listOfNotNull(backendChildrenResponse, nonCustomizedBackendChildrenResponse))
        }
        val mergedActions = host.mergeChildren(group, frontendChildren, nonCustomizedFrontendChildren, backendChildrenResponse, nonCustomizedBackendChildrenResponse, ::mergeKeyOf, ::mergeGroups)
            .toTypedArray()
        @Suppress("KotlinConstantConditions")
        if (LOG.isDebugEnabled) {
            logGroupOperationResult("children", group, event.place, frontendId, " front" to frontendChildren, "  back" to backendChildrenResponse, "front0" to nonCustomizedFrontendChildren, " back0" to nonCustomizedBackendChildrenResponse, "result" to mergedActions)
        }
        return mergedActions
    }

    /**
     * The first pass runs with an empty cache and a fresh id set. If no backend id was collected,
     * or the connection is down, its result is final; otherwise the expansion is redone against
     * one composite backend request.
     */
    override suspend fun expandActionGroup(
        group: ActionGroup,
        context: DataContext,
        place: String,
        uiKind: ActionUiKind,
        presentationFactory: PresentationFactory,
        updateSession: SuspendingUpdateSession,
        original: suspend () -> List<AnAction>?
    ): List<AnAction>? {
        val session = context.getFrontendAppSession() ?: return original()
        val expandContext = InterceptorContextElement(
            childrenCache = ConcurrentHashMap(),
            backendIds = ConcurrentCollectionFactory.createConcurrentSet()
        )
        val fastResult = withContext(expandContext) { original() }
        val isConnected = isConnected(session, context)
        // The set was created just above, so the non-null assertion holds.
        val backendIds = expandContext.backendIds!!
        if (backendIds.isEmpty() || !isConnected) {
            @Suppress("KotlinConstantConditions")
            if (LOG.isDebugEnabled) {
                logGroupOperationResult("expand", group, place, getIdForMerge0(group), "front" to fastResult)
            }
            return fastResult
        }
        val backendActionsSupport = ApplicationManager.getApplication().serviceAsync<RdActionsSupport>()
        // Sorting makes the composite id independent of the order in which ids entered the
        // unordered set: collected {"B", "A"} and {"A", "B"} both give the id of ["A", "B"].
        val backendIdsList = backendIds.map { backendActionsSupport.getBackendActionId(it) }
        val actionId = toCompositeActionId(backendIdsList.sorted())

        // A response already in the coroutine context is passed on, and the debug log reports it
        // as provided by the caller.
        val response = coroutineContext[AsyncActionGroupExpandResponseElement]
        // backendIds is null here, so updateAction and getGroupChildren take their response path
        // instead of recording ids, while the first pass's children cache is reused.
        val responseContext = InterceptorContextElement(expandContext.childrenCache, null)
        val originalResponse = withContext(responseContext) {
            expandActionGroupResult(response, updateSession, session, actionId, place, context, uiKind, presentationFactory, original)
        }
        @Suppress("KotlinConstantConditions")
        if (LOG.isDebugEnabled) {
            logGroupOperationResult(
                "expand",
                group,
                place,
                getIdForMerge0(group),
                "response" to (response?.let { "provided by caller" } ?: "requested from backend"),
                "back-ids" to backendIdsList,
                "  result" to originalResponse
            )
        }

        return originalResponse
    }

    /**
     * Picks the action for an input event. Actions that can be decided on the frontend are tried
     * locally first, and the backend rearrange response is used when that is not enough or not
     * allowed.
     */
    override suspend fun <R : Any?> runUpdateSessionForInputEvent(
        actions: List<AnAction>,
        context: DataContext,
        place: String,
        session: SuspendingUpdateSession,
        original: suspend (List<AnAction>) -> R
    ): R? {
        val clientSession = context.getFrontendAppSession() ?: return original(actions)

        val backendActionsSupport = ApplicationManager.getApplication().serviceAsync<RdActionsSupport>()
        // Keys are backend ids, or the class name for actions without an id; actions sharing a key
        // keep only the last one in the map.
        val frontToBackIds = actions.associateBy {
            val frontendActionId = ActionProvider.getId(it)
            if (frontendActionId != null) {
                backendActionsSupport.getBackendActionId(frontendActionId)
            } else {
                it.javaClass.name
            }
        }
        val allBackendActionIds = frontToBackIds.keys.toList()
        // The rearrange request is built in a read action, because the timestamp models read the
        // data context.
        val rearrangeRequest = readAction {
            AsyncActionRearrangeRequest(
                place,
                ActionTimestampModelProvider.createTimestampModelSet("", context, true),
                allBackendActionIds
            )
        }

        val isConnected = isConnected(clientSession, context)
        val editor = readAction { PlatformDataKeys.EDITOR.getData(context) }
        // the context component is only looked up when there is no editor
        val isTextComponent = editor == null && readAction { PlatformDataKeys.CONTEXT_COMPONENT.getData(context) } is JTextComponent
        var isBackendHinted = false
        // Keeps the actions that may be decided on the frontend. While connected it also sets
        // isBackendHinted for a BackendWhenAvailableByHint strategy or a
        // BackendShortcutSpecificWrapper, and that flag later forces the backend path.
        val filtered = actions.filter { action ->
            ActionRemoteBehaviorSpecification.getActionBehavior(action).let {
                val shouldBeExecutedOnBackend = if (it == ActionRemoteBehavior.FrontendOnly || it == ActionRemoteBehavior.FrontendThenBackend) {
                    true
                } else {
                    val isLeaf = action !is ActionGroup
                    val isDelegateToFrontend = isLeaf && ActionUtil.getDelegateChainRootAction(action) !is BackendActionTrait
                    val editorHandler = (action as? EditorAction)?.handler as? FrontendAsyncEditorActionHandler
                    val callStrategyKind = getCallStrategy(action, editor, context, editorHandler)
                    // While disconnected, only leaf actions whose delegate chain does not end in a
                    // BackendActionTrait can be updated at all.
                    if (!isConnected) {
                        isDelegateToFrontend
                    } else {
                        if (callStrategyKind == ActionCallStrategyKind.BackendWhenAvailableByHint ||
                            action is BackendShortcutSpecificWrapper
                        ) isBackendHinted = true
                        val canBeEvaluatedOnBackend = action !is BackendDelegatingAction || action is BackendDelegatingEditorAction
                        // Delegating actions other than editor ones are dropped. The rest are kept
                        // for a frontend-leaning call strategy, or when an editor or text
                        // component is focused and the action delegates to the frontend without an
                        // async editor handler.
                        canBeEvaluatedOnBackend && (callStrategyKind == ActionCallStrategyKind.FrontendOnly || callStrategyKind == ActionCallStrategyKind.FrontendFirst
                                                    || callStrategyKind == ActionCallStrategyKind.BackendWithFrontendUpdate ||
                                                    (editor != null && isDelegateToFrontend && editorHandler == null) ||
                                                    (isTextComponent && isDelegateToFrontend))
                    }
                }
                shouldBeExecutedOnBackend
            }
        }
        // Example: with 3 actions of which 2 are kept and the "rdct.new.async.actions.fastUpdate"
        // registry flag off, the local attempt is skipped and the backend decides; with the flag
        // on, the 2 kept actions are tried locally first.
        val onlyRearrange = (isConnected && (isBackendHinted || filtered.isEmpty() || (filtered.size != actions.size && !Registry.`is`("rdct.new.async.actions.fastUpdate"))))
        if (!onlyRearrange) {
            val result = original(rearrangeByPromoters(filtered, context))
            // The local outcome is final when it chose an action, when nothing was filtered out,
            // when disconnected, or when a kept editor action serves a text component; otherwise
            // the backend path below runs.
            if (result != null || filtered.size == actions.size || !isConnected || isTextComponent && filtered.any { it is EditorAction }) {
                @Suppress("KotlinConstantConditions")
                if (LOG.isDebugEnabled) {
                    logGroupOperationResult("rearrange", "", place, "${actions.size} actions", " front" to actions, "  fast" to filtered, "result" to arrayOf((result as UpdateResult?)?.action))
                    // Debug only: a background request on the session's scope asks the backend for
                    // its own choice and logs any mismatch with the frontend choice, without
                    // affecting the returned result.
                    val contextComponentClassName = PlatformDataKeys.CONTEXT_COMPONENT.getData(context)?.javaClass?.name
                    (clientSession as? ComponentManagerImpl)?.takeIf { isConnected }?.coroutineScope?.async(Dispatchers.IO) {
                        val response = getAsyncActionsModel(clientSession.getProtocol()).rearrange.startSuspending(rearrangeRequest) ?: return@async
                        val children = response.children?.lastOrNull() ?: return@async
                        val actionsModel = children.children.filterIsInstance<ActionModelWithId>()
                        val firstEnabledAction = actionsModel.firstOrNull { model ->
                            val presentationModel = response.presentations.firstOrNull { it.id == model.actionId }?.presentation
                            presentationModel != null && isEnabled(presentationModel)
                        } ?: return@async
                        val chosenActionIdFrontend = result?.let { ActionProvider.getId((it as UpdateResult).action, clientSession) }
                        val chosenActionId = backendActionsSupport.getFrontendActionId(firstEnabledAction.actionId)
                        if (chosenActionId != chosenActionIdFrontend)
                            LOG.debug("Chosen actions mismatch: $chosenActionIdFrontend (Frontend) != $chosenActionId (Backend), component=$contextComponentClassName")
                    }
                }
                return result
            }
        }
        // A response already in the coroutine context is awaited; otherwise a rearrange request is
        // sent. A missing response or a response without children means no action is chosen, which
        // is done by calling original with an empty list.
        val firstResponseElement = coroutineContext[AsyncActionGroupExpandResponseElement]
        val response = if (firstResponseElement == null) {
            getAsyncActionsModel(clientSession.getProtocol()).rearrange.startSuspending(rearrangeRequest)
        } else {
            firstResponseElement.value.await()
        }
        val actionsModel = response?.children?.lastOrNull()
        if (response == null || actionsModel == null) return original(emptyList())

        val host = ApplicationManager.getApplication().serviceAsync<FrontendActionsRegistrationHost>()
        // Only an entry with an empty id is used as the rearranged list; any other id is logged as
        // an error and no action is chosen.
        if (actionsModel.id != "") {
            LOG.error("Promoted group is ignored, id(${actionsModel.id}) != \"\"")
            return original(emptyList())
        }
        fun mergeIdOf(it: AnAction) = getIdForMerge0(it)
        // The merge uses getIdForMerge0 without unwrapping groups, and passes null so that no
        // merged groups are created.
        val rearrangedActions = rearrangeByPromoters(actions, context).toTypedArray()
        val merged = host.mergeChildren(DefaultActionGroup(), rearrangedActions, null, actionsModel, null, ::mergeIdOf, null)
        // The response is put in the coroutine context for the original session, so each
        // updateAction inside can resolve presentations through expandResponse.
        val result = withContext(
            firstResponseElement
                ?: AsyncActionGroupExpandResponseElement(CompletableDeferred(response))
        ) {
            original(rearrangeByPromoters(merged, context))
        }
        @Suppress("KotlinConstantConditions")
        if (LOG.isDebugEnabled) {
            logGroupOperationResult("rearrange", "", place, "${actions.size} actions", " front" to rearrangedActions, "  fast" to filtered, "  back" to actionsModel, "merged" to merged, "result" to arrayOf((result as UpdateResult?)?.action))
        }
        return result
    }

    /**
     * Returns null without an editor. An async editor handler's strategy takes precedence over the
     * static lookup for BackendDelegatingAction; both are computed in a read action with the
     * current caret.
     */
    private suspend fun getCallStrategy(action: AnAction, editor: Editor?, context: DataContext, remoteEditorHandler: FrontendAsyncEditorActionHandler?): ActionCallStrategyKind? {
        if (editor == null) return null
        if (remoteEditorHandler != null) {
            return readAction { remoteEditorHandler.getCallStrategy(editor, CommonDataKeys.CARET.getData(context), context) }
        }
        if (action is BackendDelegatingAction) {
            return readAction { FrontendAsyncEditorActionHandler.getCallStrategy((action as BackendDelegatingAction).backendActionId, editor, CommonDataKeys.CARET.getData(context), context) }
        }
        return null
    }
}

internal val LOG = Logger.getInstance(FrontendActionUpdateInterceptor::class.java)

internal val BACKEND_CHILDREN = Key.create<List<GroupIdAndChildrenModel>>("BACKEND_CHILDREN")

internal val AsyncActionGroupExpandResponseKey =
  Key.create<AsyncActionGroupExpandResponse>("AsyncActionGroupExpandResponseKey")

/**
 * The cast fails with ClassCastException if the event was created outside a suspending update
 * session.
 */
private fun AnActionEvent.getSuspendingSession(): SuspendingUpdateSession =
  updateSession as SuspendingUpdateSession


/**
 * Example: local visible but disabled, backend visible and enabled gives true; local visible and
 * enabled gives false, whatever the backend says.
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
  is MergingGroup -> getIdForMerge(action.remote)
  is Separator -> if (!action.text.isNullOrEmpty()) "<${action.text}>" else "<>"
  else -> getIdForMerge0(action)
}

/**
 * Actions without an id get a key from their hashCode, so they match only an action with the same
 * hash code.
 */
private fun getIdForMerge0(action: AnAction) =
  ActionProvider.getId(action) ?: "#<${action.hashCode()}>"

/**
 * At other places the awaited context response is returned directly. At "GoToAction" a
 * single-action update request is sent, and its presentation is wrapped as the only entry of a new
 * response.
 */
private suspend fun AnActionEvent.expandResponse(backendActionId: String): AsyncActionGroupExpandResponse? {
  // Go to Action asks the backend directly; elsewhere the response is provided via the coroutine context
  val presentationModel =
    if (place == "GoToAction") {
      val frontendCtx = this.dataContext
      // A missing session or protocol yields null, which updateAction treats as a non-cached
      // operation.
      val sessionElement = getFrontendAppSession(frontendCtx) ?: return null
      val asyncActionsModel = getProtocol(sessionElement)?.asyncActionsModel ?: return null
      val requestModel = readAction {
        buildUpdateRequest(backendActionId, this)
      }

      asyncActionsModel.update.startSuspending(requestModel)
    }
    else {
      // Throws AssertionError when the context has no response, because this path relies on
      // expandActionGroup or runUpdateSessionForInputEvent having supplied one.
      val context = coroutineContext
      val expandResponse = context[AsyncActionGroupExpandResponseElement]
                           ?: throw AssertionError("AsyncActionGroupExpandResponseElement not set")
      return expandResponse.value.await()
    }


  return presentationModel?.let { presentationModel ->
    AsyncActionGroupExpandResponse(
      listOf(ActionIdAndPresentationModel(backendActionId, presentationModel)), emptyList(), emptyList()
    )
  }

}

/**
 * Caches the result of `original` per group in the interceptor context, so repeated calls within
 * one expansion reuse it. Delegating wrappers bypass the cache, and without a context or cache
 * every call recomputes.
 */
private suspend fun ActionGroup.childrenCached(
  interceptorCtx: InterceptorContextElement?,
  original: suspend () -> Array<AnAction>
): Array<AnAction> {

  if (this is ActionWithDelegate<*>) return original.invoke()

  interceptorCtx?.let { ctx ->
    val cache = ctx.childrenCache
    if (cache != null) {
      cache[this]?.let { return it }

      val result = original.invoke()
      cache[this] = result
      return result
    }
  }

  return original.invoke()
}

/**
 * Builds one debug entry: a "(operation, [merged ]id)" prefix and the platform's operation name,
 * then one indented line per labelled value, formatted by formatPair.
 */
private fun logGroupOperationResult(
  operation: String,
  group: Any?,
  place: String,
  groupId: String,
  vararg messages: Pair<String, Any?>,
) {
  val groupName = if (group is MergingGroup) "merged " else ""
  val opName = Utils.operationName(group, operation, place, ::getActionId)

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

/**
 * Builds the single-action request that expandResponse uses at "GoToAction", taking place, data
 * context and UI kind from the event.
 */
private fun buildUpdateRequest(s: String, event: AnActionEvent): AsyncActionUpdateRequest =
  createActionUpdateRequest(
    s,
    event.place, event.dataContext,
    event.uiKind, null
  )

private fun getActionId(it: Any): String? =
  (it as? AnAction)?.let { ActionProvider.getId(it) }

/**
 * Falls back in order: the registered id, the wrapper class name with its delegate's name, the
 * class name with the merge id, the string itself, the class name, and finally "null".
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

/**
 * Labels a registration by action id, by separator text, or by class name.
 */
private fun getRegistrationLabel(it: ActionRegistrationModel): CharSequence =
  (it as? ActionModelWithId)?.actionId
  ?: (it as? SeparatorModel)?.let { "Separator <${it.text ?: ""}>" }
  ?: it.javaClass.simpleName

/**
 * Example: a value of arrayOf(action with id "A") under label " front" gives "<prefix>  front:
 * [A]". A null value leaves valStr null, which prints as "null".
 */
private fun formatPair(s: String, pair: Pair<String, Any?>): CharSequence {
  val (k, v) = pair

  var valStr: String? = null
  when (v) {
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
