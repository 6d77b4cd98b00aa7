package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.rd.util.reactive.Property

/** The values the demo's controls are bound to. */
class DemoUITestModel(val longText: String) {
    val boolQProperty = Property<Boolean?>(null)
    val boolProperty = Property(false)
    val stringProperty = Property("")
}
