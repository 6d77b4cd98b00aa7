package com.jetbrains.rdclient.usages.popup

import com.intellij.find.actions.ShowUsagesActionHandler
import com.intellij.find.actions.ShowUsagesPopup
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.awt.RelativePoint
import com.intellij.usages.Usage
import com.jetbrains.rd.ide.model.RdShowUsagesSession
import com.jetbrains.rd.ide.model.RdUsage
import com.jetbrains.rd.util.lifetime.Lifetime

/** Chooses the scopes a backend usages session searches in; null leaves the session's own. */
open class FrontendShowUsagesCustomizer {
    open fun getDefaultScope(project: Project, session: RdShowUsagesSession): GlobalSearchScope? = null
    open fun getMaximalScope(project: Project, session: RdShowUsagesSession): GlobalSearchScope? = null

    companion object {
        fun getInstance(): FrontendShowUsagesCustomizer = service()
    }
}

class FrontendUsage(val model: RdUsage) : Usage {
    override val presentationText: String get() = model.text
    override fun toString(): String = listOfNotNull(model.fileName, model.text).joinToString(": ")
}

class FrontendShowUsagesActionHandler(
    private val lifetime: Lifetime,
    val project: Project,
    val session: RdShowUsagesSession,
    val scope: GlobalSearchScope,
    val maximalScope: GlobalSearchScope,
) : ShowUsagesActionHandler {
    var closeReason: String? = null

    override fun findUsages(maxUsages: Int): Collection<Usage> =
        session.findUsages.start(lifetime, maxUsages).future.get().map { FrontendUsage(it) }

    fun createUsageView(project: Project): FrontendUsageViewPopup = FrontendUsageViewPopup(this)
}

class FrontendUsageViewPopup(private val handler: FrontendShowUsagesActionHandler) : ShowUsagesPopup {
    var usages: List<Usage> = emptyList()
        private set
    var position: RelativePoint? = null
        private set

    override fun show(position: RelativePoint, usages: Collection<Usage>) {
        this.position = position
        this.usages = usages.toList()
        println("[usages of ${handler.session.scopeName ?: handler.scope.getDisplayName()}] ${usages.joinToString()}")
    }

    fun close(reason: String?) {
        handler.closeReason = reason
        com.intellij.openapi.util.Disposer.dispose(this)
    }

    override fun dispose() {}
}
