/*
 * Binds a remote debug configuration's address, port and listen flag to the fields of
 * MonoConnectRemoteForm.
 */
package com.jetbrains.rider.run.configurations.remote

import com.intellij.openapi.options.SettingsEditor
import javax.swing.JComponent

class DotNetRemoteConfigurationSettingEditor : SettingsEditor<DotNetRemoteConfiguration>() {
    private val form = MonoConnectRemoteForm()
    /**
     * This fills the form from the configuration, and applyEditorTo below copies the same three
     * values back.
     */
    override fun resetEditorFrom(s: DotNetRemoteConfiguration) {
        form.hostField.text = s.address
        form.portField.number = s.port
        form.listenForConnectionsBox.isSelected = s.listenPortForConnections
    }

    override fun applyEditorTo(s: DotNetRemoteConfiguration) {
        s.address = form.hostField.text
        s.port = form.portField.number
        s.listenPortForConnections = form.listenForConnectionsBox.isSelected
    }

    override fun createEditor(): JComponent = form.rootPanel
}
