package com.jetbrains.rider.run.configurations.controls

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** How a hidden control takes space: a collapsed one takes none. */
enum class VisibilityMode { Visible, InvisibleCollapsed, InvisibleReserved }

abstract class ControlBase(val name: String, val id: String) {
    val isVisible: IProperty<Boolean> = Property(true)
    val isEnabled: IProperty<Boolean> = Property(true)
    val visibilityMode: IProperty<VisibilityMode> = Property(VisibilityMode.Visible)
}

abstract class RunConfigurationViewModelBase {
    abstract val controls: List<ControlBase>

    fun disable() = controls.forEach { it.isEnabled.set(false) }

    fun enable() = controls.forEach { it.isEnabled.set(true) }
}
