/*
 * Holds callbacks that customise backend controls, keyed either by Swing component or by a string
 * id, and removes each one when its lifetime ends. A callback whose target already has a model in
 * the session's ConverterStorage runs at once; after that, it runs whenever the matching apply
 * method is called. A key is dropped once its last callback is gone.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import javax.swing.JComponent

class ExtensionStorage(private val clientAppSession: ClientAppSession) {
    private val myConverterExtensions = mutableMapOf<JComponent, MutableList<(BeControl, JComponent) -> Unit>>()
    private val myViewExtensions = mutableMapOf<String, MutableList<(BeControl, JComponent) -> Unit>>()

    fun registerConverterExtension(
        lifetime: Lifetime,
        targetComponent: JComponent?,
        extension: (model: BeControl, JComponent) -> Unit
    ) {
        // A null target registers nothing, and the lifetime gets no termination handler.
        targetComponent ?: return
        val extensions = myConverterExtensions.getOrPut(targetComponent) { mutableListOf() }
        extensions.add(extension)
        // Fires the new callback immediately if the component already has a model.
        ConverterStorage
            .getInstance(clientAppSession)
            .tryGetModelByComponent(targetComponent)
            ?.let { extension(it, targetComponent) }
        lifetime.onTermination {
            extensions.remove(extension)
            if (extensions.isEmpty()) myConverterExtensions.remove(targetComponent)
        }
    }

    fun registerViewExtension(
        lifetime: Lifetime,
        targetId: String,
        extension: (model: BeControl, Component) -> Unit
    ) {
        val extensions = myViewExtensions.getOrPut(targetId) { mutableListOf() }
        // The string id is parsed as a numeric data id, so a non-numeric id never triggers this
        // immediate call.
        ConverterStorage
            .getInstance(clientAppSession)
            .tryGetDataByDataId(targetId)
            ?.let { extension(it.first, it.second) }
        // Added after the immediate call, unlike converter extensions, which are added before
        // theirs.
        extensions.add(extension)
        lifetime.onTermination {
            extensions.remove(extension)
            if (extensions.isEmpty()) myViewExtensions.remove(targetId)
        }
    }

    fun applyConverterExtensions(component: Component, model: BeControl) {
        if (component is JComponent) {
            // Components that are not JComponents, or that have no callbacks registered, run
            // nothing.
            myConverterExtensions.getOrDefault(component, arrayListOf<(BeControl, JComponent) -> Unit>())
                .forEach { it(model, component) }
        }
    }

    fun applyViewExtensions(id: String, model: BeControl, component: JComponent) {
        myViewExtensions.getOrDefault(id, arrayListOf<(BeControl, JComponent) -> Unit>())
            .forEach { it(model, component) }
    }

    companion object {
        fun getInstance(session: ClientAppSession) : ExtensionStorage {
            return session.getService(ExtensionStorage::class.java) ?: error("Can't find service for $session")
        }
    }

}
