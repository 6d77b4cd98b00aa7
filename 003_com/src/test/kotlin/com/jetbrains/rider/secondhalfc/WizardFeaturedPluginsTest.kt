package com.jetbrains.rider.secondhalfc

import com.intellij.ide.plugins.PluginNode
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rider.wizard.core.stat.RiderWizardStat
import com.jetbrains.rider.wizard.core.stat.RiderWizardVariant
import com.jetbrains.rider.wizard.steps.featuredPlugins.RiderFeaturedPluginsWizardStepCore
import com.jetbrains.rider.wizard.steps.featuredPlugins.model.RiderWizardFeaturedPluginModel
import com.jetbrains.rider.wizard.steps.featuredPlugins.view.AbstractRiderFeaturedPluginsWizardProgressIndicator
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** 003B.J28 the wizard's featured plugins: loading from the marketplace and installing. */
class WizardFeaturedPluginsTest {
  @TempDir lateinit var folder: File

  private class Indicator : AbstractRiderFeaturedPluginsWizardProgressIndicator() {
    val failures = ArrayList<String?>()
    var finished = false
    override fun fail(message: String?) { failures += message }
    override fun processFinish() { finished = true }
  }

  /** A folder of plugin jars, one for each id. */
  private fun marketplace(vararg ids: String): File = File(folder, "marketplace").apply {
    mkdirs()
    for (id in ids) ZipOutputStream(resolve("$id.jar").outputStream()).use {
      it.putNextEntry(ZipEntry("META-INF/plugin.xml"))
      it.write("<idea-plugin><id>$id</id><name>Plugin $id</name><version>1.0</version></idea-plugin>".toByteArray())
    }
    System.setProperty("standin.marketplace", path)
  }

  @AfterEach
  fun tearDown() {
    for (key in listOf("standin.marketplace", "standin.plugins.dir", "standin.wizard.install")) System.clearProperty(key)
    RiderWizardStat.activity = null
  }

  private fun outcomes() = RiderWizardStat.GROUP.logged.filter { it.eventId == "featuredPluginInstallationAttempted" }.map { it.data["outcome"].toString() }

  @Test
  fun `the step offers the featured plugins the marketplace has and installs the chosen one`() {
    marketplace("izhangzhihao.rainbow.brackets")
    System.setProperty("standin.plugins.dir", File(folder, "plugins").path)
    System.setProperty("standin.wizard.install", "izhangzhihao.rainbow.brackets")
    val result = Jobs.run(ProjectManager.open(folder), "wizardStep:RiderFeaturedPluginsWizardStepController")
    assertTrue(result.contains("| Plugin izhangzhihao.rainbow.brackets - Matching brackets in matching colors | [Install] |"), result)
    assertTrue(result.contains("Installed; restart required: true"), result)
    assertTrue(File(folder, "plugins/izhangzhihao.rainbow.brackets.zip").isFile)
    assertEquals("Success", outcomes().last())
  }

  @Test
  fun `plugins load in the step's order, installed ones skipped`() {
    marketplace("a", "b")
    val models = listOf(RiderWizardFeaturedPluginModel("b", "B"), RiderWizardFeaturedPluginModel("003_com", "installed"), RiderWizardFeaturedPluginModel("a", "A"))
    val loaded = runBlocking { RiderFeaturedPluginsWizardStepCore.loadPlugins(models) }
    assertEquals(listOf("b", "a"), loaded.map { it.id })
  }

  @Test
  fun `a failed download is reported once`() {
    RiderWizardStat.onShown(RiderWizardVariant.FirstStart)
    val bad = Indicator()
    val failed = runBlocking { RiderFeaturedPluginsWizardStepCore.installPlugin(PluginNode(PluginId.getId("q"), downloadUrl = File(folder, "missing.zip").toURI().toString()), bad, null) }
    assertFalse(failed.restartRequired)
    assertTrue(bad.failures.isNotEmpty())
    assertEquals(listOf("Failure"), outcomes().takeLast(1))
  }
}
