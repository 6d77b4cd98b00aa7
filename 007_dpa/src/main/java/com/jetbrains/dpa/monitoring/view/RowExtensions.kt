/*
 * Extensions for the UI DSL row builder that add copyable labels and an inline icon button that
 * passes a fixed string to a callback.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.ui.InlineIconButton
import java.awt.event.ActionListener
import javax.swing.Icon

fun Row.copyableLabel(text: String): Cell<JBLabel> = cell(JBLabel(text).apply {
    isCopyable = true
})

/**
 * Builds exactly the same copyable label as copyableLabel.
 */
fun Row.caption(text: String): Cell<JBLabel> = cell(JBLabel(text).apply {
    isCopyable = true
})

fun Row.inlineIconButton(
    icon: Icon,
    hoveredIcon: Icon,
    value: String,
    action: (String) -> Unit
): Cell<InlineIconButton> = cell(InlineIconButton(icon, hoveredIcon).apply {
    // The value is captured when the button is built, so the callback always receives that string.
    actionListener = ActionListener { action(value) }
})
