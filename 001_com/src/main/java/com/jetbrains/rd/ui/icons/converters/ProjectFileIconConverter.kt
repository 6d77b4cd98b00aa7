/*
 * Converts project file icons to and from models that carry the icon's raw image bytes. Only icons
 * backed by ImageIconData get bytes; any other icon, or one whose bytes fail to read, becomes a
 * size-only model. The receiving side turns a size-only model into an empty icon of that size.
 */
package com.jetbrains.rd.ui.icons.converters

import com.intellij.ide.ImageIconData
import com.intellij.ide.ProjectFileIcon
import com.intellij.ide.RecentProjectIconHelper
import com.intellij.ide.isSvg
import com.intellij.util.ui.EmptyIcon
import com.jetbrains.rd.ide.model.IconDataModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.ProjectFileIconModel
import com.jetbrains.rd.ui.icons.ProtocolIconConverter
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import java.io.IOException
import javax.swing.Icon

class ProjectFileIconConverter : ProtocolIconConverter<ProjectFileIcon, ProjectFileIconModel> {
    override fun createIcon(model: ProjectFileIconModel, registry: ProtocolIconRegistry): Icon {
        // Without data there is nothing to decode, so a blank placeholder keeps the layout size.
        val data = model.data ?: return EmptyIcon.create(model.size)
        return registry.cacheIcon(data.identity) { id -> createProjectFileIcon(data, model, id) }
    }

    override fun createModel(icon: ProjectFileIcon, registry: ProtocolIconRegistry): IconModel? {
        // Both lookups go through the registry cache, keyed by data identity here and by the icon
        // itself in createModel.
        val data = icon.iconData as? ImageIconData ?: return ProjectFileIconModel(icon.iconData.iconSize, null)
        return registry.cacheModel(icon) { id -> createProjectFileIconModel(data, icon, id) }
    }

    private fun createProjectFileIcon(
        model: IconDataModel,
        model1: ProjectFileIconModel,
        @Suppress("UNUSED_PARAMETER") identity: Long
    ) = RecentProjectIconHelper.createIcon(model.data, model.isSvg, model1.size)

    private fun createProjectFileIconModel(data: ImageIconData, icon: ProjectFileIcon, id: Long): IconModel {
        // Reading data may throw IOException; the fallback keeps only the size.
        val bytes = try {
            data.data
        } catch (e: IOException) {
            return ProjectFileIconModel(icon.iconData.iconSize, null)
        }
        return ProjectFileIconModel(data.iconSize, IconDataModel(id, isSvg(data), bytes))
    }
}
