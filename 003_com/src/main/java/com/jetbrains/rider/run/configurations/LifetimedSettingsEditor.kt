package com.jetbrains.rider.run.configurations

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.options.SettingsEditor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import javax.swing.JComponent

/**
 * A settings editor whose component gets a lifetime; the lifetime ends when the editor is
 * disposed or its component is made again.
 */
abstract class LifetimedSettingsEditor<T : RunConfiguration> : SettingsEditor<T>() {
    private var editorLifetime: LifetimeDefinition? = null

    abstract fun createEditor(lifetime: Lifetime): JComponent

    override fun createEditor(): JComponent {
        editorLifetime?.terminate()
        val lifetime = LifetimeDefinition()
        editorLifetime = lifetime
        return createEditor(lifetime)
    }

    override fun disposeEditor() {
        editorLifetime?.terminate()
        editorLifetime = null
    }
}
