/*
 * Turns activity in the Search Everywhere preview into usage statistics. When a preview editor is
 * created, a mouse listener and a scroll listener are attached to it. On each event they read the
 * currently selected item from the Search Everywhere UI's data context and log the event against
 * that item's contributor class. When preview data finishes loading, the elapsed time is logged
 * the same way. An event is dropped if the editor has no project or the selected item is not a
 * found-element info.
 */
package com.jetbrains.rider.gotoType

import com.intellij.ide.DataManager
import com.intellij.ide.actions.searcheverywhere.PreviewListener
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereUI
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.project.Project
import java.awt.Component
import kotlin.time.Duration

class RiderPreviewListener : PreviewListener {
    /**
     * Both listeners capture searchEverywhereUI and look up the selection when the event fires, so
     * they report whichever item is selected at that moment. A null editor registers nothing.
     */
    override fun onPreviewEditorCreated(searchEverywhereUI: SearchEverywhereUI?, editor: Editor?) {
        editor?.addEditorMouseListener(object : EditorMouseListener {
            override fun mouseEntered(e: EditorMouseEvent) {
                val currentProject = e.editor.project ?: return
                val data = DataManager.getInstance().getDataContext(searchEverywhereUI).getData(SearchEverywhereUI.SELECTED_ITEM_INFO)
                        as? SearchEverywhereFoundElementInfo ?: return
                RiderSearchEverywherePreviewCollector.logMouseEntered(currentProject, data.contributor.javaClass)
            }
        })
        editor?.scrollingModel?.addVisibleAreaListener(object : VisibleAreaListener {
            override fun visibleAreaChanged(e: VisibleAreaEvent) {
                val currentProject = e.editor.project ?: return
                val data = DataManager.getInstance().getDataContext(searchEverywhereUI).getData(SearchEverywhereUI.SELECTED_ITEM_INFO)
                        as? SearchEverywhereFoundElementInfo ?: return
                RiderSearchEverywherePreviewCollector.logScrolled(currentProject, data.contributor.javaClass)
            }
        })
    }

    override fun onPreviewDataReady(project: Project, data: Any?, duration: Duration?) {
        val info = data as? SearchEverywhereFoundElementInfo ?: return
        // A null duration logs nothing; otherwise it is truncated to whole milliseconds, so 1.9 ms
        // is logged as 1.
        if (duration != null) {
            RiderSearchEverywherePreviewCollector.logDataReady(project, info.contributor.javaClass, duration.inWholeMilliseconds)
        }
    }
}
