/*
 * Opens the frontend usages popup for a backend show-usages session and reports when the popup
 * closes for good. show anchors the popup using the session's editor or window context, limits
 * results to the session's maxUsages, and takes default and maximal scopes from
 * FrontendShowUsagesCustomizer, falling back to AnyScope. It then creates the handler and popup,
 * ties onClose to the popup's disposal, and starts the search under a write-intent read action.
 * Tests can install a sink that receives the Future of found usages.
 */
package com.jetbrains.rdclient.usages.popup

import com.intellij.find.actions.ShowUsagesManager
import com.intellij.find.actions.ShowUsagesParameters
import com.intellij.ide.DataManager
import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.WindowManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.usages.Usage
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.popups.RdEditorOffsetPopupWindowContext
import com.jetbrains.ide.model.popups.RdFrontendComponentWindowContext
import com.jetbrains.ide.model.popups.RdPopupWindowContextBase
import com.jetbrains.ide.model.popups.RdScreenPositionPopupWindowContext
import com.jetbrains.rd.ide.model.RdShowUsagesSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.editors.toEditor
import java.awt.Point
import java.util.concurrent.Future
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.annotations.TestOnly
import org.jetbrains.concurrency.await

object FrontendShowUsagesManager {
    /**
     * Stays null unless setSink is called. While it is set, each search completes it with the
     * Future of found usages. A CompletableDeferred takes only its first completion, so later
     * completions are ignored.
     */
    private var sink: CompletableDeferred<Future<Collection<Usage>>>? = null

    suspend fun show(project: Project, lifetime: Lifetime, session: RdShowUsagesSession, onClose: () -> Unit) {
        ThreadingAssertions.assertEventDispatchThread()

        val editor = session.textControlId?.toEditor()
        val popupWindowContext = session.popupWindowContext
        val popupPosition = getPopupLocation(project, editor, popupWindowContext)

        val maxUsages = session.maxUsages

        val parameters =
            ShowUsagesParameters.initial(project, editor, popupPosition)
                .withUsages(maxUsages)

        // When the customizer returns null, the fallback AnyScope accepts every file and shows the
        // session's scope name.
        var scope = FrontendShowUsagesCustomizer.getInstance().getDefaultScope(project, session) ?: AnyScope(session.scopeName)
        val maximalScope = FrontendShowUsagesCustomizer.getInstance().getMaximalScope(project, session) ?: AnyScope(session.scopeName)

        val handler = FrontendShowUsagesActionHandler(lifetime, project, session, scope, maximalScope)
        val popup = handler.createUsageView(project)

        // onClose is attached to the popup's disposal, so it fires however the popup goes away.
        // Closes that belong to the session itself, such as a scope change, are then filtered out.
        Disposer.register(popup, Disposable { invokeOnCloseLater(handler, onClose) })
        writeIntentReadAction {
            showUsagesAndComplete(project, parameters, handler, popup)
        }
    }

    /**
     * Picks the anchor in a fixed order. The project view tree comes first for a
     * "SolutionViewTree" context (case-insensitive). Next is the editor: an editor offset context,
     * then a screen position context, then the editor's best guess. Without an editor, the focused
     * data context is used, and the project frame's root pane comes last. For example, an editor
     * offset context with offset 120 anchors at offset 120's XY in the content component.
     */
    private suspend fun getPopupLocation(
        project: Project,
        editor: Editor?,
        context: RdPopupWindowContextBase
    ): RelativePoint {
        if (context is RdFrontendComponentWindowContext && context.id.equals("SolutionViewTree", ignoreCase = true)) {
            val tree = ProjectView.getInstance(project).currentProjectViewPane.tree
            return PopupFactoryImpl.getInstance().guessBestPopupLocation(tree)
        }

        if (editor != null) {
            if (context is RdEditorOffsetPopupWindowContext) {
                return RelativePoint(editor.contentComponent, editor.offsetToXY(context.editorOffset))
            }
            if (context is RdScreenPositionPopupWindowContext) {
                // The x and y values are taken relative to the editor's content component, not the
                // screen.
                return RelativePoint(editor.contentComponent, Point(context.x, context.y))
            }
            return PopupFactoryImpl.getInstance().guessBestPopupLocation(editor)
        }
        // This await is the step that suspends, which is why the function is suspend.
        val context = DataManager.getInstance().dataContextFromFocusAsync.await()
        if (context != null) {
            return JBPopupFactory.getInstance().guessBestPopupLocation(context)
        }
        // The !! operators throw if the project has no IDE frame or the frame has no root pane.
        val rootPane = UIUtil.getRootPane(WindowManager.getInstance().getIdeFrame(project)!!.component)!!
        return JBPopupFactory.getInstance().guessBestPopupLocation(rootPane)
    }

    @TestOnly
    fun setSink(sink: CompletableDeferred<Future<Collection<Usage>>>?) {
        this.sink = sink;
    }

    // Closing for preview, scope change or filter reset does not end the session
    private fun invokeOnNormalClose(handler: FrontendShowUsagesActionHandler, function: () -> Unit) {
        // The reason is matched as an exact string. Any other reason, including null, runs the
        // callback.
        if (handler.closeReason !in arrayOf("Preview", "ChangeScope", "ResetFilters")) {
            function()
        }
    }

    private fun invokeOnCloseLater(handler: FrontendShowUsagesActionHandler, function: () -> Unit) {
        // The callback runs in a later event on the application queue instead of during disposal.
        application.invokeLater {
            invokeOnNormalClose(handler, function)
        }
    }

    private fun showUsagesAndComplete(
        project: Project,
        parameters: ShowUsagesParameters,
        handler: FrontendShowUsagesActionHandler,
        popup: FrontendUsageViewPopup
    ) {
        val shown = ShowUsagesManager.getInstance(project).showElementUsagesWithResult(
            parameters,
            handler,
            popup
        )
        sink?.complete(shown)
    }

    /**
     * Every file is in scope, yet the scope reports no module-content or library search. If name
     * is null, the display name falls back to the superclass default.
     */
    private class AnyScope(private val name: String?): GlobalSearchScope() {
        override fun contains(file: VirtualFile) = true

        override fun isSearchInModuleContent(aModule: Module) = false

        override fun isSearchInLibraries() = false

        override fun getDisplayName() = name ?: super.getDisplayName()
    }
}
