/*
 * Turns an IDE action into a backend UI control for one client session. It first settles on an
 * action id, then runs the session's action filters, and builds the action model according to the
 * filter verdict. Disabled actions get a plain model made from the template presentation in
 * buildActionModel, while allowed and forbidden ones go through the model provider extensions. The
 * resulting control is enabled only when the filters returned OK.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeBackendIdeAction
import com.jetbrains.rd.actions.ActionFilterProvider
import com.jetbrains.rd.actions.ActionFilterResult
import com.jetbrains.rd.actions.ActionModelProvider
import com.jetbrains.rd.actions.ActionProvider
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.OwnerAccessRequirementsModel
import com.jetbrains.rd.ui.bedsl.dsl.beInit
import com.jetbrains.rd.util.lifetime.Lifetime

class BeActionManager(val session: ClientAppSession) {

    /**
     * Resolved once from the session, so creating the manager fails with an error when the session
     * has no such holder.
     */
    private val dynamicIdsHolder: DynamicActionsIdHolder =
        session.getService(DynamicActionsIdHolder::class.java) ?: error("Can't find service for $session")

    fun getBeAction(lifetime: Lifetime, action: AnAction): BeBackendIdeAction? {
        var id = ActionProvider.getId(action)

        // Actions with no registered id, or with a dynamic one, get an id from the holder that is
        // bound to the given lifetime.
        if (id == null || ActionProvider.isDynamicId(id)) {
            id = dynamicIdsHolder.getOrCreateIdForLifetime(action, lifetime)
        }

        val result = ActionFilterProvider.applyFilters(session, id, action)
        val model = when (result) {
            // A removed action yields null, and no control or model is made for it.
            ActionFilterResult.REMOVE -> return null
            ActionFilterResult.DISABLE -> buildActionModel(action, id)
            // The first provider that returns a non-null model supplies it; FORBIDDEN still gets a
            // full model but ends up disabled below.
            ActionFilterResult.OK,
            ActionFilterResult.FORBIDDEN ->
                ActionModelProvider
                    .EP_NAME
                    .computeSafeIfAny { provider ->
                        provider.createModel(
                            session,
                            lifetime,
                            id,
                            action
                        )
                    }
        }

        // Only actions that passed all filters are enabled on the client
        return BeBackendIdeAction(model, id).also { control -> control.beInit(isEnabledState = result == ActionFilterResult.OK) }
    }

    /**
     * Builds the model from the template presentation alone, with empty access requirements,
     * pulling update turned off and the action's dumb-aware flag.
     */
    private fun buildActionModel(action: AnAction, actionId: String) : ActionRegistrationModel {
        val rights = OwnerAccessRequirementsModel()
        val presentationPart = action.templatePresentation.toModel(action)

        val actionModel = ActionModel(
            presentationPart,
            emptyList(),
            rights,
            null,
            pullingUpdate = false,
            action.isDumbAware,
            actionId
        )

        return actionModel
    }

    companion object {
        fun getInstance(session: ClientAppSession): BeActionManager =
            session.getService(BeActionManager::class.java) ?: error("Can't find service for $session")
    }
}
