/*
 * Strips and rewires IDE platform extensions when an instance is built. The init block works
 * against the root extension area and drops a fixed set of implementations from many extension
 * points. Most blocks unregister one or a few classes from a single point. The predicate-based
 * blocks instead decide per registered adapter, from its class name, its order id, or, for usage
 * collectors, an XML attribute read by reflection. Two loops edit existing extension beans in
 * place, pointing the smart-keys editor options and the intention configurable at Rider classes.
 * The only state held is a logger, used when that reflective lookup fails.
 */
package com.jetbrains.rider

import com.intellij.application.options.GlobalOptionsApplicabilityFilter
import com.intellij.application.options.OptionsApplicabilityFilter
import com.intellij.application.options.editor.EditorOptionsProviderEP
import com.intellij.application.options.editor.EditorSmartKeysConfigurable
import com.intellij.application.options.editor.EditorSmartKeysOptionsTopHitProvider
import com.intellij.codeInsight.lookup.CharFilter
import com.intellij.find.impl.TextSearchContributor
import com.intellij.ide.IconLayerProvider
import com.intellij.ide.SearchTopHitProvider
import com.intellij.ide.actions.searcheverywhere.ActionSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.ClassSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.FileSearchEverywhereContributorFactory
import com.intellij.ide.actions.searcheverywhere.RecentFilesSEContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SymbolSearchEverywhereContributor
import com.intellij.ide.actionsOnSave.ActionOnSaveInfoProvider
import com.intellij.ide.plugins.cl.PluginAwareClassLoader
import com.intellij.internal.statistic.service.fus.collectors.UsageCollectors
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.fileEditor.impl.EditorTabColorProvider
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.openapi.options.colors.pages.DefaultLanguageColorsPage
import com.intellij.openapi.options.colors.pages.GeneralColorsPage
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory
import com.intellij.openapi.vcs.checkin.CodeAnalysisCheckinHandlerFactory
import com.intellij.openapi.vcs.checkin.CodeCleanupCheckinHandlerFactory
import com.intellij.openapi.vcs.checkin.OptimizeOptionsCheckinHandlerFactory
import com.intellij.openapi.vcs.checkin.RearrangeCheckinHandlerFactory
import com.intellij.openapi.vcs.checkin.ReformatCheckinHandlerFactory
import com.intellij.openapi.vcs.checkout.CheckoutListener
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.WelcomeScreenCustomization
import com.intellij.openapi.wm.WelcomeTabFactory
import com.intellij.openapi.wm.impl.status.InspectionProfileWidgetFactory
import com.intellij.openapi.wm.impl.welcomeScreen.CustomizeTabFactory
import com.intellij.openapi.wm.impl.welcomeScreen.LearnIdeTabFactory
import com.intellij.openapi.wm.impl.welcomeScreen.PluginsTabFactory
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenDefaultCustomization
import com.intellij.packageDependencies.ui.PatternDialectProvider
import com.intellij.packageDependencies.ui.ProjectPatternProvider
import com.intellij.psi.search.scope.packageSet.FilePackageSetParserExtension
import com.intellij.psi.search.scope.packageSet.PackageSetParserExtension
import com.intellij.refactoring.copy.CopyFilesOrDirectoriesHandler
import com.intellij.refactoring.copy.CopyHandlerDelegate
import com.intellij.refactoring.move.MoveHandlerDelegate
import com.intellij.refactoring.move.moveFilesOrDirectories.MoveFilesOrDirectoriesHandler
import com.intellij.refactoring.rename.RenamePsiFileProcessor
import com.intellij.ui.tabs.EditorTabColorProviderImpl
import com.intellij.usages.impl.UsageGroupingRuleProviderImpl
import com.intellij.usages.rules.UsageGroupingRuleProvider
import com.intellij.util.textCompletion.TextCompletionCharFilter
import com.intellij.util.xml.dom.XmlElement
import com.intellij.xdebugger.impl.ui.DebuggerColorsPage
import com.jetbrains.rider.settings.RiderTypingAssistantSettingsSyncronizer
import com.jetbrains.rider.settings.contextActions.RiderContextActionsConfigurableProvider
import com.jetbrains.rider.settings.typingAssists.RiderEditorSmartKeysConfigurable
import org.jetbrains.builtInWebServer.WebServerRootsProvider

@Suppress("unused")
class RiderExtensionsConfigurator {

  /**
   * Used only by the usage-collector block, to report a reflection failure before its predicate
   * falls back to true.
   */
  val logger = Logger.getInstance(RiderExtensionsConfigurator::class.java)

  /**
   * Every step runs in the constructor, so the extension changes take effect as soon as an
   * instance exists. Each run block scopes its own ep, which lets the same name be reused.
   */
  init {
    run {
      // Check-in handler factories are removed one per block, and each block looks up the same
      // point again, so their relative order does not matter.
      val ep = Extensions.getRootArea().getExtensionPoint(CheckinHandlerFactory.EP_NAME)
      ep.unregisterExtension(CodeAnalysisCheckinHandlerFactory::class.java)
    }

    run {
      // Three color settings pages are removed from one point in a row; unregisterExtension
      // matches each by its implementation class.
      val ep = Extensions.getRootArea().getExtensionPoint(ColorSettingsPage.EP_NAME)
      ep.unregisterExtension(GeneralColorsPage::class.java)
      ep.unregisterExtension(DefaultLanguageColorsPage::class.java)
      ep.unregisterExtension(DebuggerColorsPage::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(SearchTopHitProvider.EP_NAME)
      ep.unregisterExtension(EditorSmartKeysOptionsTopHitProvider::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(CheckinHandlerFactory.EP_NAME)
      ep.unregisterExtension(CodeCleanupCheckinHandlerFactory::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(CheckinHandlerFactory.EP_NAME)
      ep.unregisterExtension(ReformatCheckinHandlerFactory::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(CheckinHandlerFactory.EP_NAME)
      ep.unregisterExtension(RearrangeCheckinHandlerFactory::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(CheckinHandlerFactory.EP_NAME)
      ep.unregisterExtension(OptimizeOptionsCheckinHandlerFactory::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(UsageGroupingRuleProvider.EP_NAME)
      ep.unregisterExtension(UsageGroupingRuleProviderImpl::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(CharFilter.EP_NAME)
      ep.unregisterExtension(TextCompletionCharFilter::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(EditorTabColorProvider.EP_NAME)
      ep.unregisterExtension(EditorTabColorProviderImpl::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(MoveHandlerDelegate.EP_NAME)
      ep.unregisterExtension(MoveFilesOrDirectoriesHandler::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(CopyHandlerDelegate.EP_NAME)
      ep.unregisterExtension(CopyFilesOrDirectoriesHandler::class.java)
    }

    //disable Customize, Plugins and Learn tabs for welcome screen
    run {
      val eps = Extensions.getRootArea().getExtensionPoint(WelcomeTabFactory.WELCOME_TAB_FACTORY_EP)
      eps.unregisterExtension(CustomizeTabFactory::class.java)
      eps.unregisterExtension(PluginsTabFactory::class.java)
      eps.unregisterExtension(LearnIdeTabFactory::class.java)
    }

    //keep only the listed Search Everywhere contributors
    run {
      val ep = Extensions.getRootArea().getExtensionPoint(SearchEverywhereContributor.EP_NAME)
      // The predicate gets each adapter's class name and answers false only for the six factories
      // named here, true for every other contributor. The false flag lets the scan go on past the
      // first match, which is needed because six entries can match.
      ep.unregisterExtensions({ name, _ -> name != ClassSearchEverywhereContributor.Factory::class.java.name
                                           && name != SymbolSearchEverywhereContributor.Factory::class.java.name
                                           && name != ActionSearchEverywhereContributor.Factory::class.java.name
                                           && name != FileSearchEverywhereContributorFactory::class.java.name
                                           && name != RecentFilesSEContributor.Factory::class.java.name
                                           && name != TextSearchContributor.Companion.Factory::class.java.name}, false)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(StatusBarWidgetFactory.EP_NAME);
      ep.unregisterExtension(InspectionProfileWidgetFactory::class.java);
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(WelcomeScreenCustomization.WELCOME_SCREEN_CUSTOMIZATION);
      ep.unregisterExtension(WelcomeScreenDefaultCustomization::class.java);
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(OptionsApplicabilityFilter.EP_NAME)
      ep.unregisterExtension((GlobalOptionsApplicabilityFilter::class.java))
    }

    // keep only DefaultWebServerRootsProvider
    run {
      val ep = Extensions.getRootArea().getExtensionPoint(WebServerRootsProvider.EP_NAME)
      // The predicate is false only for the one provider named by string, and the true flag lets
      // the scan stop at the first match, since only one name can match.
      ep.unregisterExtensions({ name, _ -> name != "org.jetbrains.builtInWebServer.DefaultWebServerRootsProvider" } , true)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(CheckoutListener.EP_NAME)
      // Same single-name pattern as the web server block, applied to checkout listeners.
      ep.unregisterExtensions({ name, _ -> name != "com.intellij.openapi.vcs.checkout.ProjectDirCheckoutListener" } , true)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(PatternDialectProvider.EP_NAME)
      ep.unregisterExtension(ProjectPatternProvider::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(PackageSetParserExtension.EP_NAME)
      ep.unregisterExtension(FilePackageSetParserExtension::class.java)
    }

    run {
      val ep = Extensions.getRootArea().getExtensionPoint(IconLayerProvider.EP_NAME)
      // Decided by the adapter's order id rather than its class: only a provider registered with
      // order id sourceRoot answers false, and every adapter is checked.
      ep.unregisterExtensions({ _, adapter -> adapter.orderId != "sourceRoot" }, false)
    }

    //unregister IndexableFilesCollector
    run {
      val ep = Extensions.getRootArea().getExtensionPoint(UsageCollectors.PROJECT_EP_NAME)
      // The class name alone is not used here; the predicate digs into the adapter's XML element
      // to find the implementation class.
      ep.unregisterExtensions({ className, adapter ->
                                try {
                                  // use reflection to access ExtensionComponentAdapter.extensionElement
                                  val extensionElementField = adapter.javaClass.declaredFields.filter { it.name == "extensionElement" }.singleOrNull()
                                  // declaredFields covers only the adapter's own runtime class,
                                  // not its superclasses. singleOrNull yields null when the field
                                  // is missing or appears twice, and the adapter then falls
                                  // through to true.
                                  if (extensionElementField != null) {
                                    // The field is read reflectively, so access is opened before
                                    // get is called.
                                    extensionElementField.isAccessible = true
                                    // A value of any other type casts to null and is treated the
                                    // same as a missing field.
                                    val extensionElement = extensionElementField.get(adapter) as? XmlElement
                                    if (extensionElement != null) {
                                      // Answers false only when the implementation attribute names
                                      // IndexableFilesCollector; a missing attribute compares
                                      // unequal and gives true.
                                      return@unregisterExtensions extensionElement.attributes["implementation"] != "com.intellij.internal.statistic.collectors.fus.project.IndexableFilesCollector"
                                    }
                                  }
                                }
                                catch (e: Exception) {
                                  // Any reflective failure is logged with the adapter's class and
                                  // swallowed, so the rest of the init block still runs.
                                  logger.warn("Error during unregistering ${adapter.javaClass.name}", e)
                                }
                                // Default answer for every path that could not read the element.
                                true
                              }, false)
    }

    run {
      // This point is looked up by its string name rather than through a typed constant.
      val ep = Extensions.getRootArea().getExtensionPoint("com.intellij.renamePsiElementProcessor")
      ep.unregisterExtension(RenamePsiFileProcessor::class.java)
    }

    //replace Typing settings
    run {

      // Looks for the editor option bean whose instanceClass is the stock smart-keys configurable
      // and rewrites that bean in place instead of unregistering it.
      for (ep in EditorOptionsProviderEP.EP_NAME.getExtensions()) {
        if (ep.instanceClass != EditorSmartKeysConfigurable::class.qualifiedName) {
          continue
        }

        ep.instanceClass = RiderEditorSmartKeysConfigurable::class.qualifiedName
        // The plugin descriptor is replaced only when the Rider class was loaded by a plugin-aware
        // class loader, tying the bean to the plugin that owns the new class; otherwise the old
        // descriptor stays.
        val classLoader = RiderEditorSmartKeysConfigurable::class.java.classLoader
        (classLoader as? PluginAwareClassLoader)?.pluginDescriptor?.also { ep.setPluginDescriptor(it) }
        ep.displayName = RiderBundle.message("RiderExtensionsConfigurator.display.name.typing.assistance")
        ep.id = "editor.preferences.smartKeys_rider"

        // Registered only when a matching bean was found, and at most once because of the break
        // below.
        RiderTypingAssistantSettingsSyncronizer.register()

        break
      }
    }

    // Remove configurables by order id
    run {
      // For each order id, a fresh handle to the application configurable point is fetched, and an
      // adapter with that order id answers false. The true flag stops each scan at its first
      // match, so a second editing.templates entry, for example, would survive.
      for (orderId in listOf("preferences.toDoOptions", "editing.templates")) {
        val point = Configurable.APPLICATION_CONFIGURABLE.getPoint(null)
        point.unregisterExtensions({ _, adapter -> adapter.orderId != orderId }, true)
      }
    }

    // Replace Context Actions configurable.
    run {
      // Same in-place rewrite as the typing block, but matched on the configurable's id instead of
      // its class.
      for (ep in Configurable.APPLICATION_CONFIGURABLE.extensionList) {
        if ("preferences.intentionPowerPack" != ep.id) {
          continue
        }

        ep.providerClass = RiderContextActionsConfigurableProvider::class.qualifiedName
        val classLoader = RiderContextActionsConfigurableProvider::class.java.classLoader
        (classLoader as? PluginAwareClassLoader)?.pluginDescriptor?.also { ep.setPluginDescriptor(it) }
        ep.displayName = RiderBundle.message("RiderExtensionsConfigurator.display.name.context.actions")
        // Bundle and key are cleared so the bean carries only the literal display name set above.
        ep.bundle = null
        ep.key = null

        // Only the first bean with that id is changed.
        break
      }
    }

    run {
      ApplicationManager.getApplication().extensionArea.getExtensionPoint(ActionOnSaveInfoProvider.EP_NAME)
        .unregisterExtensions({name, _ -> name != "com.maddyhome.idea.copyright.actions.CopyrightOnSaveInfoProvider"}, false)
    }
  }
}
