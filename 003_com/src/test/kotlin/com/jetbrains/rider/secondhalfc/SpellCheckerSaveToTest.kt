package com.jetbrains.rider.secondhalfc

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.spellchecker.DictionaryLayersProvider
import com.intellij.util.IncorrectOperationException
import com.jetbrains.rider.spellChecker.layers.BackendDictionaryLayer
import com.jetbrains.rider.spellChecker.quickFixes.BackendSaveTo
import com.jetbrains.rider.spellChecker.quickFixes.SaveToExactLayerIntentionAction
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import standin.Startup
import java.io.File

/** 003B.J26 saving a typo to the backend's solution dictionary. */
class SpellCheckerSaveToTest {
  @TempDir lateinit var folder: File

  @Test
  fun `the registered factory's fix saves a typo to the solution dictionary`() {
    File(folder, "App").mkdirs()
    File(folder, "App/App.csproj").writeText("<Project/>")
    File(folder, "App/a.cs").writeText("x teh y")
    val project = ProjectManager.open(folder).also { Startup.runActivities(it) }
    System.setProperty("standin.spell.file", "App/a.cs"); System.setProperty("standin.spell.word", "teh")
    try {
      val result = Jobs.run(project, "spellchecker:RiderSpellCheckerSaveToQuickFixFactory")
      assertTrue(result.contains("for 'teh' at 2; options: Solution dictionary, Open dictionary settings") && result.contains("${folder.name}.dic holds: teh"), result)
      assertEquals("teh\n", File(folder, "${folder.name}.dic").readText())
    } finally {
      System.clearProperty("standin.spell.file"); System.clearProperty("standin.spell.word")
    }
  }

  @Test
  fun `a layer's option saves nothing without an editor, and the fix runs only as an intention`() {
    val project = ProjectManager.open(folder).also { Startup.runActivities(it) }
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.findFileByIoFile(File(folder, "b.txt").apply { writeText("teh") })!!)!!
    val layer = DictionaryLayersProvider.getAllLayers(project).filterIsInstance<BackendDictionaryLayer>().single()
    SaveToExactLayerIntentionAction("teh", SmartPointerManager.getInstance(project).createSmartPsiElementPointer(file), TextRange(0, 3), layer).invoke(project, null, file)
    assertFalse(File(folder, "${folder.name}.dic").exists())
    assertThrows(IncorrectOperationException::class.java) { BackendSaveTo("teh", file, TextRange(0, 3), null).applyFix(project, com.intellij.codeInspection.ProblemDescriptor(file, "typo")) }
  }
}
