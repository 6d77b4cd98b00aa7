/*
 * Adapts the platform PSI renderer to Rider protocol navigation items. For those items, the icon,
 * name, container text and location come from searchItemData, with the superclass as fallback when
 * the data is missing. Other elements go straight to the superclass. The name and the container
 * are both parsed from the same display-text parts, so a change to one parsing rule should be
 * checked against the other.
 */
package com.jetbrains.rider.gotoType

import com.intellij.ide.actions.SearchEverywherePsiRenderer
import com.intellij.openapi.Disposable
import com.intellij.psi.PsiElement
import com.intellij.util.TextWithIcon
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import javax.swing.Icon

class RiderSearchEverywherePsiRenderer(parent: Disposable) : SearchEverywherePsiRenderer(parent) {
    /**
     * Captures the text inside an "(in ...)" that ends a part: "Foo (in Bar.Baz)" yields
     * "Bar.Baz". A part not ending with ")" does not match.
     */
    private val containerTextPartRegex = Regex("^.*\\(in (.+)\\)$")

    override fun getIcon(element: PsiElement): Icon? {
        if (element is ProtocolNavigationItem) {
            // If there is no icon id, or it yields no icon, the superclass icon is used.
            val icon = element.searchItemData.iconId?.fromModel()
            if (icon != null) {
                return icon
            }
        }

        return super.getIcon(element)
    }

    private val containerTextInFinalTextRegex = Regex("\\(in .+\\)")

    override fun getElementText(element: PsiElement?): String? {
        if (element is ProtocolNavigationItem) {
            val parts = element.searchItemData.displayText.parts

            // Members are recognized by the first part ending with ": " or "-> "
            val isMember = parts.first().text.let { it.endsWith(": ") || it.endsWith("-> ") }
            if (isMember) {
                // Only the first two parts are kept for members
                return parts.take(2).joinToString("") { it.text }
            }

            val withContainer = parts.joinToString("") { it.text }
            // The greedy match spans from the first "(in " to the last ")", and that range is cut
            // out before trimming, so "Foo (in Bar)" becomes "Foo".
            val m = containerTextInFinalTextRegex.find(withContainer)
            return if (m == null) withContainer.trim() else withContainer.removeRange(m.range).trim()
        }

        return super.getElementText(element)
    }

    override fun getContainerText(element: PsiElement?, name: String?): String? {
        if (element is ProtocolNavigationItem) {
            val parts = element.searchItemData.displayText.parts
            // The first part that matches supplies the container. If no part matches, the
            // superclass result is used.
            return parts.firstNotNullOfOrNull { part -> containerTextPartRegex.find(part.text)?.groupValues?.getOrNull(1) } ?:
                    super.getContainerText(element, name)
        }

        return super.getContainerText(element, name)
    }

    override fun getItemLocation(value: Any?): TextWithIcon? {
        if (value is ProtocolNavigationItem) {
            // Without glyphText the superclass location is used. If glyphText is present but has
            // no icon, control also falls through to the superclass.
            val text = value.searchItemData.glyphText ?: return super.getItemLocation(value)
            val icon = value.searchItemData.glyphIconId?.fromModel()
            if (icon != null) {
                return TextWithIcon(text, icon)
            }
        }

        return super.getItemLocation(value)
    }
}
