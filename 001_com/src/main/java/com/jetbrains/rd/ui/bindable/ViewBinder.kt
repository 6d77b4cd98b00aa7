package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.BeEventLog
import com.jetbrains.ide.model.uiautomation.BeSingleClientEventSource
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import java.awt.event.HierarchyEvent
import java.lang.reflect.ParameterizedType
import javax.swing.JComponent

interface ViewBinder<T : BeControl> {
    fun bind(viewModel: T, lifetime: Lifetime): JComponent

    companion object {
        @JvmField
        val EP: ExtensionPointName<ViewBinder<*>> = ExtensionPointName("com.intellij.rdclient.viewBinder")

        private fun modelClass(binder: ViewBinder<*>): Class<*>? =
            binder.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>().firstOrNull { it.rawType == ViewBinder::class.java }
                ?.actualTypeArguments?.firstOrNull() as? Class<*>

        fun forControl(control: BeControl): ViewBinder<*>? {
            var c: Class<*>? = control.javaClass
            while (c != null) {
                EP.extensionList.firstOrNull { modelClass(it) == c }?.let { return it }
                c = c.superclass
            }
            return null
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun BeControl.getView(lifetime: Lifetime): JComponent {
    val binder = ViewBinder.forControl(this) as? ViewBinder<BeControl> ?: error("No view binder for ${javaClass.name}")
    return binder.bind(this, lifetime)
}

@JvmName("viewOf")
fun getView(control: BeControl, lifetime: Lifetime): JComponent = control.getView(lifetime)

@Suppress("UNCHECKED_CAST")
fun BeControl.getAction(lifetime: Lifetime): AnAction? =
    (ViewBinder.forControl(this) as? IActionOwner<BeControl>)?.getAction(lifetime, this)

fun JComponent.showingProperty(): IPropertyView<Boolean> {
    val property = Property(isShowing)
    addHierarchyListener { e -> if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) property.set(isShowing) }
    return property
}

class EventLogHolder(val eventLog: BeEventLog, val control: BeDialog, val source: BeSingleClientEventSource)
