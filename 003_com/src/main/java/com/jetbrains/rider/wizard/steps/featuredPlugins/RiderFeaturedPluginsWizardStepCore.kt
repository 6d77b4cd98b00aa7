/*
 * Finds which featured plugins are not yet installed, loads their marketplace descriptors, and
 * installs a chosen plugin while driving a wizard progress indicator. loadPlugins runs on the IO
 * dispatcher and returns loaded models in the caller's order. installPlugin prepares the download
 * with the indicator, then installs dynamically on the EDT. It sends outcomes to wizard
 * statistics, and a shared flag keeps the failure event to at most one per call.
 */
package com.jetbrains.rider.wizard.steps.featuredPlugins

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.plugins.PluginNode
import com.intellij.ide.plugins.marketplace.MarketplaceRequests
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.updateSettings.impl.PluginDownloader
import com.intellij.util.containers.mapSmartSet
import com.jetbrains.rider.wizard.core.stat.RiderWizardStat
import com.jetbrains.rider.wizard.steps.featuredPlugins.model.RiderWizardFeaturedPluginModel
import com.jetbrains.rider.wizard.steps.featuredPlugins.model.RiderWizardLoadedFeaturedPluginModel
import com.jetbrains.rider.wizard.steps.featuredPlugins.view.AbstractRiderFeaturedPluginsWizardProgressIndicator
import javax.swing.JComponent
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RiderFeaturedPluginsWizardStepCore {

  data class InstallPluginResult(val restartRequired: Boolean)

  private val logger: Logger = logger<RiderFeaturedPluginsWizardStepCore>()

  suspend fun loadPlugins(
    models: List<RiderWizardFeaturedPluginModel>,
  ) = withContext(Dispatchers.IO) {
    val notInstalledModel = models.filter { !PluginManagerCore.isPluginInstalled(PluginId.getId(it.id)) }
    val mapModels = notInstalledModel.associateBy { it.id }
    /**
     * Records each model's original position, because descriptors come back in marketplace order;
     * e.g. models [a, b, c] with b installed give a→0, c→1.
     */
    val loadOrder = notInstalledModel.withIndex().associate { it.value.id to it.index }
    val requestedPlugins = notInstalledModel.mapSmartSet { PluginId.getId(it.id) }
    val loadedDescriptors = MarketplaceRequests.loadLastCompatiblePluginDescriptors(requestedPlugins, null, true)
    /**
     * Each returned descriptor must match a requested id, or "Null in map" is thrown; plugins the
     * marketplace does not return are simply absent.
     */
    return@withContext loadedDescriptors.map { descriptor ->
      mapModels[descriptor.pluginId.idString]?.toLoaded(descriptor) ?: error("Null in map")
    }.sortedBy { loadOrder[it.id] }
  }

  suspend fun installPlugin(
    plugin: PluginNode,
    indicator: AbstractRiderFeaturedPluginsWizardProgressIndicator,
    ownerComponent: JComponent?,
  ): InstallPluginResult {
    // Stays "no restart" on every failure path.
    var result = InstallPluginResult(false)
    var installFailed = false
    // Shared by the errors consumer, the failure branch and the catch.
    var alreadyReported = false

    indicator.isIndeterminate = false
    try {
      indicator.start()
      val downloader = PluginDownloader.createDownloader(plugin).withErrorsConsumer { errorInfo ->
        if (!alreadyReported) {
          RiderWizardStat.featuredPluginsStepOnFail(plugin)
          alreadyReported = true
        }
        logger.error(errorInfo)
        indicator.fail(errorInfo)
        installFailed = true
      }
      indicator.isIndeterminate = true
      // A false return or an error sent to the consumer both end in an early return with no
      // restart.
      if (!downloader.prepareToInstall(indicator)) installFailed = true
      if (installFailed) {
        indicator.processFinish()
        if (!alreadyReported) {
          RiderWizardStat.featuredPluginsStepOnFail(plugin)
          alreadyReported = true
        }
        return result
      }

      // Runs on the EDT under any modality so it can proceed while a modal dialog is shown; true
      // means no restart is needed.
      val notRequireRestart = withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        downloader.installDynamically(ownerComponent)
      }

      if (!notRequireRestart && !installFailed) result = InstallPluginResult(true)
      RiderWizardStat.featuredPluginsStepOnInstall(plugin)
      indicator.processFinish()
    }
    catch (e: ProcessCanceledException) {
      RiderWizardStat.featuredPluginsStepOnCancel(plugin)
      logger.info("User canceled the action")
      throw e
    }
    catch (e: Throwable) {
      if (!alreadyReported) {
        RiderWizardStat.featuredPluginsStepOnFail(plugin)
        alreadyReported = true
      }
      logger.warn(e)
      // Posted to the Swing event thread because this catch may run elsewhere; the result stays
      // "no restart".
      SwingUtilities.invokeLater {
        showInstallError(indicator, e)
      }
    }
    return result
  }

  private fun showInstallError(indicator: AbstractRiderFeaturedPluginsWizardProgressIndicator, e: Throwable) {
    indicator.fail(e.localizedMessage)
  }
}
