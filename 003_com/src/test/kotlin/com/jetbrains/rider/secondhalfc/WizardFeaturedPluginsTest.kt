package com.jetbrains.rider.secondhalfc

import com.intellij.ide.plugins.PluginNode
import com.intellij.ide.plugins.marketplace.MarketplaceRequests
import com.intellij.openapi.extensions.PluginId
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
import java.io.File

/** 003B.J28 the wizard's featured plugins: loading from the marketplace and installing. */
class WizardFeaturedPluginsTest {
  @TempDir lateinit var folder: File

  private class Indicator : AbstractRiderFeaturedPluginsWizardProgressIndicator() {
    val failures = ArrayList<String?>()
    var finished = false
    override fun fail(message: String?) { failures += message }
    override fun processFinish() { finished = true }
  }

  @AfterEach
  fun tearDown() {
    MarketplaceRequests.published.clear()
    System.clearProperty("standin.plugins.dir")
    RiderWizardStat.activity = null
  }

  private fun outcomes() = RiderWizardStat.GROUP.logged.filter { it.eventId == "featuredPluginInstallationAttempted" }.map { it.data["outcome"].toString() }

  @Test
  fun `plugins load in the step's order, installed ones skipped`() {
    for (id in listOf("a", "b")) MarketplaceRequests.published[PluginId.getId(id)] = PluginNode(PluginId.getId(id))
    val models = listOf(RiderWizardFeaturedPluginModel("b", "B"), RiderWizardFeaturedPluginModel("003_com", "installed"), RiderWizardFeaturedPluginModel("a", "A"))
    val loaded = runBlocking { RiderFeaturedPluginsWizardStepCore.loadPlugins(models) }
    assertEquals(listOf("b", "a"), loaded.map { it.id })
  }

  @Test
  fun `an installed plugin asks for a restart and a failed download is reported once`() {
    System.setProperty("standin.plugins.dir", File(folder, "plugins").path)
    RiderWizardStat.onShown(RiderWizardVariant.FirstStart)
    val archive = File(folder, "p.zip").apply { writeText("zip") }
    val good = Indicator()
    val result = runBlocking { RiderFeaturedPluginsWizardStepCore.installPlugin(PluginNode(PluginId.getId("p"), downloadUrl = archive.toURI().toString()), good, null) }
    assertTrue(result.restartRequired)
    assertTrue(good.finished && good.failures.isEmpty())
    assertTrue(File(folder, "plugins/p.zip").isFile)

    val bad = Indicator()
    val failed = runBlocking { RiderFeaturedPluginsWizardStepCore.installPlugin(PluginNode(PluginId.getId("q"), downloadUrl = File(folder, "missing.zip").toURI().toString()), bad, null) }
    assertFalse(failed.restartRequired)
    assertTrue(bad.failures.isNotEmpty())
    assertEquals(listOf("Success", "Failure"), outcomes().takeLast(2))
  }
}
