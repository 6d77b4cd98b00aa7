package com.jetbrains.rider.run.configurations.controls.runtimeSelection

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.run.configurations.controls.ControlBase
import com.jetbrains.rider.runtime.DotNetRuntimeType

/** The .NET runtime to start with; null lets the project's active runtime decide. */
class RuntimeSelector(name: String, id: String, val project: Project, val lifetime: Lifetime) : ControlBase(name, id) {
    val runtime: IProperty<DotNetRuntimeType?> = Property(null)
}
