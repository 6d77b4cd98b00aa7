// Stand-in for the platform's message dialogs: a dialog's title and message are printed to stdout, and the default answer is taken.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon

object Messages {
  const val OK = 0
  const val YES = 0
  const val NO = 1

  /** Every dialog shown, as "title: message", for the launcher and the tests to read. */
  val shown = java.util.concurrent.CopyOnWriteArrayList<String>()

  @JvmStatic fun showMessageDialog(message: String, title: String, icon: Icon?) {
    shown += "$title: $message"
    println("[dialog] $title: $message")
  }

  @JvmStatic fun showMessageDialog(project: Project?, message: String, title: String, icon: Icon?) = showMessageDialog(message, title, icon)
  @JvmStatic fun showMessageDialog(parent: java.awt.Component?, message: String, title: String, icon: Icon?) = showMessageDialog(message, title, icon)

  @JvmStatic fun showErrorDialog(project: Project?, message: String, title: String) = showMessageDialog(message, title, null)

  /** Shows the question; the default button, Yes, is the answer. */
  @JvmStatic fun showYesNoDialog(project: Project?, message: String, title: String, icon: Icon?): Int {
    showMessageDialog(message, title, icon)
    return YES
  }

  /** Shows the message; the default button is the answer. */
  @JvmStatic fun showDialog(parent: java.awt.Component?, message: String, title: String, options: Array<String>, defaultOptionIndex: Int, icon: Icon?): Int {
    showMessageDialog(message, title, icon)
    return defaultOptionIndex
  }

  /** Asks for a password; what the user enters is the run's standin.password (unset: the user cancels, null). */
  @JvmStatic fun showPasswordDialog(message: String, title: String): String? {
    showMessageDialog(message, title, null)
    return System.getProperty("standin.password")
  }

  @JvmStatic fun getInformationIcon(): Icon? = com.intellij.util.ui.UIUtil.getInformationIcon()
  @JvmStatic fun getWarningIcon(): Icon? = com.intellij.util.ui.UIUtil.getWarningIcon()
  @JvmStatic fun getErrorIcon(): Icon? = com.intellij.util.ui.UIUtil.getErrorIcon()
  @JvmStatic fun getQuestionIcon(): Icon? = com.intellij.util.ui.UIUtil.getQuestionIcon()
}
