// Stand-in for the platform's console view: printed text and the output of attached processes go to a text area and are kept.
package com.intellij.execution.impl

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JTextArea

open class ConsoleViewImpl(val project: Project?, val isViewer: Boolean) : ConsoleView {
  private val area = JTextArea().apply { isEditable = false }
  private val scroll = JScrollPane(area)
  private val buffer = StringBuilder()

  /** Everything shown so far. */
  val text: String get() = synchronized(buffer) { buffer.toString() }

  override fun getComponent(): JComponent = scroll

  override fun print(text: String, contentType: ConsoleViewContentType) {
    synchronized(buffer) { buffer.append(text) }
    area.append(text)
  }

  override fun attachToProcess(processHandler: ProcessHandler) {
    processHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        val type = when (outputType) {
          ProcessOutputTypes.STDERR -> ConsoleViewContentType.ERROR_OUTPUT
          ProcessOutputTypes.SYSTEM -> ConsoleViewContentType.SYSTEM_OUTPUT
          else -> ConsoleViewContentType.NORMAL_OUTPUT
        }
        print(event.text, type)
      }
    })
  }

  override fun clear() {
    synchronized(buffer) { buffer.setLength(0) }
    area.text = ""
  }

  override fun dispose() {}
}
