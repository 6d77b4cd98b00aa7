package com.jetbrains.rider.services

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Shows a background progress titled [title] while [lifetime] lasts. [onUpdate] is called with the
 * indicator when the user cancels it (only when [cancellable]).
 */
fun showBackgroundProgress(project: Project, lifetime: Lifetime, title: String, cancellable: Boolean,
                           onUpdate: (ProgressIndicator) -> Unit): ProgressIndicator {
    val indicator = object : ProgressIndicatorBase() {
        override fun cancel() {
            if (!cancellable) return
            super.cancel()
            onUpdate(this)
        }
    }
    indicator.text = title
    indicator.start()
    lifetime.onTermination { indicator.stop() }
    return indicator
}
