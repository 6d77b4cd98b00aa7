package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.rd.util.reactive.Property

class DemoUITestModel(val longText: String) {
    val boolQProperty = Property<Boolean?>(null)
    val boolProperty = Property(false)
    val stringProperty = Property("")
}
