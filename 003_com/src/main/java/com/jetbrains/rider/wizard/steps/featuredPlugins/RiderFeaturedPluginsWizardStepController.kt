/*
 * Drives a wizard step that loads featured plugins and installs the ones picked. Building the
 * controller creates a fresh model and a view that holds a reference back to this controller, then
 * starts a background load of the model's plugins. The loaded list, or a failure state, is handed
 * to the view on the EDT. Installs run in the background under the same lifetime, and each one can
 * set the restart flag in the shared wizard context.
 */
package com.jetbrains.rider.wizard.steps.featuredPlugins

import com.intellij.ide.plugins.PluginNode
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.launchBackground
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.wizard.core.model.RiderWizardContext
import com.jetbrains.rider.wizard.steps.base.RiderWizardStepController
import com.jetbrains.rider.wizard.steps.featuredPlugins.model.RiderFeaturedPluginsWizardStepModel
import com.jetbrains.rider.wizard.steps.featuredPlugins.model.RiderWizardLoadedFeaturedPluginModel
import com.jetbrains.rider.wizard.steps.featuredPlugins.view.AbstractRiderFeaturedPluginsWizardProgressIndicator
import com.jetbrains.rider.wizard.steps.featuredPlugins.view.RiderFeaturedPluginsWizardStepView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RiderFeaturedPluginsWizardStepController(private val lifetime: Lifetime, private val ctx: RiderWizardContext
) : RiderWizardStepController {

    private val myModel = RiderFeaturedPluginsWizardStepModel()
    private val myView: RiderFeaturedPluginsWizardStepView = RiderFeaturedPluginsWizardStepView(lifetime, this)

    /**
     * The init block runs after the field initializers above, so myModel and myView already exist
     * when the load starts.
     */
    init {
        loadPlugins()
    }

    override fun view() = myView

    override fun model() = myModel

    override fun apply() {}


    fun installPlugin(plugin: PluginNode, indicator: AbstractRiderFeaturedPluginsWizardProgressIndicator) {
        lifetime.launchBackground {
            val result = RiderFeaturedPluginsWizardStepCore.installPlugin(plugin,
                indicator,
                myView.defaultFocusedComponent)
            // The OR makes the flag sticky: once any install needs a restart it stays true, so a
            // later install returning false cannot clear it.
            ctx.restartRequired = ctx.restartRequired || result.restartRequired
        }
    }

    fun loadPlugins() {
        lifetime.launchBackground {
            val plugins: List<RiderWizardLoadedFeaturedPluginModel>
            try {

                plugins = RiderFeaturedPluginsWizardStepCore.loadPlugins(myModel.plugins)
                // ModalityState.any() lets this UI update run even while a modal dialog is
                // showing.
                withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                    myView.loadPlugins(plugins)
                }
            }
            catch (t: Throwable) {
                // A failure in loading or in handing the list to the view is logged, and the view
                // switches to its failure display instead of a list.
                logger<CoroutineScope>().warn(t)
                withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                    myView.showFailure()
                }
            }
        }
    }
}
