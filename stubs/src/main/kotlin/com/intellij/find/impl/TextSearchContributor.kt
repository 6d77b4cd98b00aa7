// Stand-in for the platform's TextSearchContributor: finds the lines of the project folder's text files (outside .git) that contain the pattern.
package com.intellij.find.impl

import com.intellij.ide.actions.searcheverywhere.AbstractGotoSEContributor
import com.intellij.ide.actions.searcheverywhere.ExtendedInfo
import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.Processor
import java.io.File

open class TextSearchContributor(event: AnActionEvent) : AbstractGotoSEContributor(event) {
  /** A found line: its file, its number (from 1) and its text. */
  data class Line(val file: File, val number: Int, val text: String) {
    override fun toString(): String = "${file.name}:$number: ${text.trim()}"
  }

  override fun getGroupName(): String = "Text"

  override fun fetchWeightedElements(pattern: String, progressIndicator: ProgressIndicator, consumer: Processor<in FoundItemDescriptor<Any>>) {
    val base = myProject?.basePath ?: return
    if (pattern.isEmpty()) return
    for (file in File(base).walkTopDown().onEnter { it.name != ".git" }.filter { it.isFile && it.length() < 1_000_000 }) {
      progressIndicator.checkCanceled()
      val lines = try { file.readLines() } catch (e: Exception) { continue }
      for ((i, line) in lines.withIndex()) {
        if (line.contains(pattern, ignoreCase = true) && !consumer.process(FoundItemDescriptor(Line(file, i + 1, line), 0))) return
      }
    }
  }

  /** Text results show where they lie. */
  override fun createExtendedInfo(): ExtendedInfo = ExtendedInfo({ (it as? Line)?.file?.path }, { null })

  companion object {
    class Factory
  }
}
