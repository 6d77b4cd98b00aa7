package com.jetbrains.rdclient

import com.intellij.ide.ImageIconData
import com.intellij.ide.ProjectFileIcon
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.ui.icons.CachedImageIcon
import com.intellij.ui.icons.UrlImageDataLoader
import com.jetbrains.ide.model.popups.RdEditorOffsetPopupWindowContext
import com.jetbrains.rd.ide.model.ImageIconModel
import com.jetbrains.rd.ide.model.ProjectFileIconModel
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchDocumentVersion
import com.jetbrains.rd.ide.model.RdShowUsagesSession
import com.jetbrains.rd.ide.model.RdTextModificationKind
import com.jetbrains.rd.ide.model.RdUsage
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdAbstractDocumentId
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import com.jetbrains.rd.ui.icons.converters.ImageIconConverter
import com.jetbrains.rd.ui.icons.converters.ProjectFileIconConverter
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.patches.FrontendRdPatchHandlerRegistry
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.PatchItemOperationType
import com.jetbrains.rdclient.usages.popup.FrontendShowUsagesManager
import com.jetbrains.rdclient.usages.popup.FrontendUsageViewPopup
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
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
  fun `the recovery toggle is run as an action job (J22)`() {
    val project = openProject(folder)
    TestBackend.connect()
    val result = onEdt { Jobs.run(project, "action:TriggerRecoveryEditorStates") }
    assertTrue(result.endsWith("selected=true"), result)
    onEdt { FrontendAsyncRequestExecutor.getInstance(TestBackend.session).triggerRecoveryEditorStates = false }
  }

  @Test
  fun `a backend usages session is shown in a popup at the editor offset (J23)`() = runBlocking {
    val project = openProject(folder)
    val editor = syncedEditor(project, "val x = 1\nx + x")
    val session = RdShowUsagesSession(editor.getTextControlId(), RdEditorOffsetPopupWindowContext(4), 10, "Project")
    session.findUsages.set { _, max -> listOf(RdUsage("x + x", "a.kt", 10), RdUsage("x + x", "a.kt", 14)).take(max) }
    val shown = CompletableDeferred<java.util.concurrent.Future<Collection<com.intellij.usages.Usage>>>()
    FrontendShowUsagesManager.setSink(shown)
    onEdt { runBlocking { FrontendShowUsagesManager.show(project, LifetimeDefinition(), session) {} } }
    assertEquals(2, shown.await().get().size)
    FrontendShowUsagesManager.setSink(null)
  }

  @Test
  fun `the host's usages caller gets a popup at the offset without a test sink (J23)`() {
    File(folder, "a.kt").writeText("val x = 1\nx + x")
    System.setProperty("standin.usages.offset", "4")
    try {
      val result = Jobs.run(openProject(folder), "showUsages:FrontendShowUsagesManager")
      assertTrue(result.contains("popup placed at (32, 0)") && result.contains("lists 3"), result)
    } finally {
      System.clearProperty("standin.usages.offset")
    }
  }

  @Test
  fun `indenting logger globals are printed by the host (J24)`() {
    val result = Jobs.run(openProject(folder), "globals:IndentingLoggerKt")
    assertTrue(result.contains("indentLevels = int[4] [0, 0, 0, 0]") && result.contains("LOG = Logger #unnamed.VerboseIndentingLogger"), result)
  }
}

