package com.jetbrains.rider.secondhalfc

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.spellchecker.quickfixes.SpellCheckerQuickFixFactory
import com.intellij.util.IncorrectOperationException
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdDictionaryLayer
import com.jetbrains.rider.model.RdDictionaryLayerInfo
import com.jetbrains.rider.spellChecker.layers.BackendDictionaryLayer
import com.jetbrains.rider.spellChecker.quickFixes.BackendSaveTo
import com.jetbrains.rider.spellChecker.quickFixes.OpenDictionarySettingsIntentionAction
import com.jetbrains.rider.spellChecker.quickFixes.SaveToExactLayerIntentionAction
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File

/** 003B.J26 saving a typo to a backend dictionary. */
class SpellCheckerSaveToTest {
  @TempDir lateinit var folder: File

  @Test
  fun `the registered factory saves a typo to the chosen backend layer`() {
    val project = ProjectManager.open(folder)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.findFileByIoFile(File(folder, "a.txt").apply { writeText("a teh b") })!!)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file.virtualFile)!!, project)
    val rdLayer = RdDictionaryLayer(RdDictionaryLayerInfo("solution", "Solution dictionary")).apply { addWord.set { _, _ -> } }
    val layer = BackendDictionaryLayer(Lifetime.Eternal, rdLayer)

    val fix = SpellCheckerQuickFixFactory.EP_NAME.extensionList.single().createSaveToFix(file, TextRange(2, 5), "teh", layer)
    (fix as BackendSaveTo).invoke(project, editor, file)
    assertEquals(listOf<Any?>("teh"), rdLayer.addWord.requests.toList())

    val exact = SaveToExactLayerIntentionAction("teh", SmartPointerManager.getInstance(project).createSmartPsiElementPointer(file), TextRange(2, 5), layer)
    assertEquals("Solution dictionary", exact.text)
    exact.invoke(project, null, file)
    assertEquals(1, rdLayer.addWord.requests.size, "nothing is saved without an editor")
  }

  @Test
  fun `the job offers the backend save-to fix for a typo`() {
    val project = ProjectManager.open(folder)
    File(folder, "c.txt").writeText("x teh y")
    System.setProperty("standin.spell.file", "c.txt"); System.setProperty("standin.spell.word", "teh")
    try {
      val result = Jobs.run(project, "spellchecker:RiderSpellCheckerSaveToQuickFixFactory")
      assertTrue(result.contains("teh") && result.contains("at 2") && result.contains("Open dictionary settings"), result)
    } finally {
      System.clearProperty("standin.spell.file"); System.clearProperty("standin.spell.word")
    }
  }

  @Test
  fun `the fix runs only as an intention and offers the dictionary settings`() {
    val project = ProjectManager.open(folder)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.findFileByIoFile(File(folder, "b.txt").apply { writeText("teh") })!!)!!
    val fix = BackendSaveTo("teh", file, TextRange(0, 3), null)
    assertTrue(fix.name.contains("teh"), fix.name)
    assertTrue(fix.options.any { it is OpenDictionarySettingsIntentionAction })
    assertTrue(fix.options.none { it is SaveToExactLayerIntentionAction }, "no backend layers are listed by any provider")
    assertThrows(IncorrectOperationException::class.java) { fix.applyFix(project, com.intellij.codeInspection.ProblemDescriptor(file, "typo")) }
  }
}
