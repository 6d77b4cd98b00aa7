package com.jetbrains.rider.projectView.actions.properties.sectionsPanel

import com.intellij.openapi.util.Key
import com.jetbrains.rider.model.RdEditPropertyItemBase
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * The panel of a project's properties dialog: sections of items, each known by a path of section
 * ids (as "Web;IIS;IISUrl"). Actions started from it find it in their data context under
 * [EDIT_SECTION_PANEL_KEY].
 */
class EditSectionsPanel(items: List<RdEditPropertyItemBase> = emptyList()) : JPanel(BorderLayout()) {
    private val itemsById = LinkedHashMap<String, RdEditPropertyItemBase>().apply { items.forEach { put(it.id, it) } }

    fun addItem(item: RdEditPropertyItemBase) { itemsById[item.id] = item }

    fun getItemById(id: String): RdEditPropertyItemBase? = itemsById[id]

    companion object {
        @JvmField val EDIT_SECTION_PANEL_KEY: Key<EditSectionsPanel> = Key.create("EditSectionsPanel")
    }
}
