package com.jetbrains.rdclient

import com.intellij.ide.ImageIconData
import com.intellij.ide.ProjectFileIcon
import com.intellij.openapi.project.ProjectManager
import com.intellij.ui.icons.CachedImageIcon
import com.intellij.ui.icons.UrlImageDataLoader
import com.intellij.util.ui.EmptyIcon
import com.jetbrains.rd.ide.model.ImageIconModel
import com.jetbrains.rd.ide.model.ProjectFileIconModel
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchDocumentVersion
import com.jetbrains.rd.ide.model.RdTextModificationKind
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import com.jetbrains.rd.ui.icons.converters.ImageIconConverter
import com.jetbrains.rd.ui.icons.converters.ProjectFileIconConverter
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.patches.FrontendRdPatchHandlerRegistry
import com.jetbrains.rdclient.requests.PatchItemOperationType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class MiscJobsTest {
  @TempDir lateinit var folder: File

  private fun png(name: String): File = File(folder, name).also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", it) }

  @Test
  fun `icons become models with their bytes and come back as icons (J10)`() {
    val file = png("run.png")
    val icon = CachedImageIcon(UrlImageDataLoader(file.toURI().toURL(), file.path))
    val registry = ProtocolIconRegistry()
    val model = ImageIconConverter().createModel(icon, registry) as ImageIconModel
    assertTrue(model.wrapper.sources.single().body!!.contentEquals(file.readBytes()))
    val back = ImageIconConverter().createIcon(model, registry)
    assertEquals(4, back.iconWidth)

    val projectIcon = ProjectFileIcon(ImageIconData(png("project.png").toPath(), 16))
    val projectModel = ProjectFileIconConverter().createModel(projectIcon, registry) as ProjectFileIconModel
    assertEquals(16, projectModel.size)
    assertEquals(16, ProjectFileIconConverter().createIcon(projectModel, registry).iconWidth)
    // Bytes that are no image give an empty icon of the size.
    val bad = File(folder, "bad.png").apply { writeText("no image") }
    val badModel = ProjectFileIconConverter().createModel(ProjectFileIcon(ImageIconData(bad.toPath(), 16)), registry) as ProjectFileIconModel
    assertTrue(ProjectFileIconConverter().createIcon(badModel, registry) is EmptyIcon)
    // Bytes that cannot be read give a model without data.
    assertEquals(null, (ProjectFileIconConverter().createModel(ProjectFileIcon(ImageIconData(File(folder, "none.png").toPath(), 8)), registry) as ProjectFileIconModel).data)
  }

  @Test
  fun `patch items are dispatched to the handler of their kind (J20)`() {
    TestBackend.connect()
    val editor = syncedEditor(null, "abc")
    val synchronizer = FrontendDocumentHost.getInstance(TestBackend.session).getSynchronizer(editor.document)!!
    val next = RdDocumentVersion(synchronizer.version.value + 1)
    val change = RdDocumentChange(3, 3, "d", "", RdTextModificationKind.NotSpecified, 3, null, false, synchronizer.documentId)
    val patch = RdPatch(listOf(change), emptyList(), emptyList(), listOf(RdPatchDocumentVersion(synchronizer.version, synchronizer.documentId)),
                        listOf(RdPatchDocumentVersion(next, synchronizer.documentId)))
    val registry = FrontendRdPatchHandlerRegistry.getInstance()
    val context = FrontendRdPatchHandlerContext(TestBackend.session, patch, null, PatchItemOperationType.Perform)
    assertTrue(registry.validate(patch.expectedItemVersions, context))
    onEdt { registry.apply(patch.changes, context) }
    assertEquals("abcd", editor.document.text)
    assertFalse(registry.validate(listOf(RdPatchDocumentVersion(RdDocumentVersion(99), synchronizer.documentId)), context))
    // An item of a kind no handler takes is logged and skipped; its version is taken as valid.
    assertTrue(registry.validate(listOf(object : com.jetbrains.rd.ide.model.RdPatchItemVersion() {}), context))
  }

  @Test
  fun `the recovery toggle makes the next answer recover the editors, which send their text again (J22)`() {
    File(folder, "a.txt").writeText("abc")
    withSettings("standin.backend.response" to "accept") {
      val result = Jobs.run(openProject(folder), "action:TriggerRecoveryEditorStates")
      assertTrue(result.startsWith("action TriggerRecoveryEditorStates performed, selected=true"), result)
      // Recovery synchronises each editor by an edit it takes back at once.
      assertTrue(result.contains("apply patch [at 0: '' -> '         ']") && result.endsWith("a.txt now: \"abc!\""), result)
    }
  }

  @Test
  fun `the usages of the symbol at the editor offset are listed in a popup placed there (J23)`() {
    File(folder, "a.kt").writeText("val x = 1\nx + x")
    val result = withSettings("standin.usages.offset" to "4") { Jobs.run(openProject(folder), "showUsages:FrontendShowUsagesManager") }
    assertTrue(result.contains("(the editor of a.kt)"), result)
    assertTrue(result.contains("lists 3:\n  a.kt: val x = 1\n  a.kt: x + x\n  a.kt: x + x"), result)
  }

  @Test
  fun `the indenting logger's globals are a logger under its class and four zero slots (J24)`() {
    val result = Jobs.run(ProjectManager.open(folder), "globals:IndentingLoggerKt")
    assertTrue(result.contains("indentLevels = int[4] [0, 0, 0, 0]") && result.contains("LOG = Logger #unnamed.VerboseIndentingLogger"), result)
  }
}
