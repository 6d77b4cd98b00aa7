/*
 * On macOS, offers an editor banner suggesting the debugger setting that loads .dSYM symbol
 * bundles found next to binaries. It does this only while that setting is off and promotion has
 * not been dismissed. tryPromoteUseMacDebugSymbols watches the process's module list under a
 * nested session lifetime. It raises a shared flag once any module has a .dSYM beside its binary
 * or beside its enclosing .app bundle. A session listener reads that flag on every pause, rechecks
 * the settings, and shows the banner in the open editor for the paused file.
 */
package com.jetbrains.rider.cpp.debugger.editorNotifiers

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.ui.EDT
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.jetbrains.cidr.execution.CidrDebuggerBundle
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrDebuggerSettings
import com.jetbrains.cidr.execution.debugger.backend.LLModule
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.cpp.RiderCppBundle
import com.jetbrains.rider.cpp.debugger.CppDebugSessionData
import com.jetbrains.rider.cpp.debugger.modulesView.getModules
import com.jetbrains.rider.ui.RiderEditorNotifier
import java.nio.file.Path
import kotlin.io.path.nameWithoutExtension

object UseMacDebugSymbolsPromoter {
  val logger: Logger = Logger.getInstance(UseMacDebugSymbolsPromoter::class.java)

  fun tryPromoteUseMacDebugSymbols(process: CidrDebugProcess) {
    // Checked up front so nothing is subscribed when promotion is pointless, and rechecked on each
    // pause because settings can change mid-session.
    if (!shouldPromoteDebugSymbols()) return

    // Nested under the session lifetime, so the module view and notifier end when the session
    // does.
    val lifetime = CppDebugSessionData.getSessionLifetime(process).createNested()

    // promote only once at least one loaded module has a symbol file
    var oneOfModulesHasSymbolFile = false
    getModules(process)
      .view(lifetime) { _, _, rdModule ->
        // should be invoked only from EDT
        if (!EDT.isCurrentThreadEdt()) {
          // A wrong thread is only logged; the module is still checked.
          logger.error("Not in EDT")
        }
        // The view delivers a pair whose first element is the LLModule examined below.
        val module = rdModule.first
        logger.trace("Module ${module.name} loading")
        val isSymbolFileExistsForModule = isDsymExists(module)
        if (isSymbolFileExistsForModule) {
          oneOfModulesHasSymbolFile = true
        }
      }

    val session = process.session
    // Fires on every pause, so the banner can appear at each stop until the settings stop it.
    session.addSessionListener(object : XDebugSessionListener {
      override fun sessionPaused() {
        logger.trace("Session paused")
        if (!oneOfModulesHasSymbolFile) return
        if (!shouldPromoteDebugSymbols()) return

        showMacDebugSymbolsPromotionNotification(lifetime, process.project, session)
      }
    })
  }

  fun showMacDebugSymbolsPromotionNotification(
    lifetime: Lifetime,
    project: Project,
    session: XDebugSession
  ) {
    val textControlHost = FrontendTextControlHost.getInstance(project.getFrontendProjectSession().appSession)
    // Without a current position there is no file to attach the banner to.
    val pos = session.currentPosition ?: return
    // The first open editor of this project showing the paused file; if none is open, nothing is
    // shown.
    val editor = textControlHost.editors
                   .asSequence()
                   .filter { it.project == project }
                   .firstOrNull { it.virtualFile == pos.file } ?: return
    val textEditor = TextEditorProvider.getInstance().getTextEditor(editor)

    // A new notifier is built on each call, bound to the nested session lifetime.
    getNotifier(lifetime, project).showNotification(textEditor)
  }

  private fun getNotifier(
    lifetime: Lifetime,
    project: Project
  ): RiderEditorNotifier {
    return RiderEditorNotifier(project, lifetime).apply {
      panelText = RiderCppBundle.message("cpp.debugger.promote.dsym.loading.message")
      keyName = "PromoteDSymLoad"
      defineSettingsAction(
        null,
        "Debugger.C.SymbolServers",
        CidrDebuggerBundle.message("debug.settings.macOS.load.dsym.near.binaries"),
        true
      )
      // Clearing this flag makes shouldPromoteDebugSymbols return false, which also silences the
      // listener already registered for this session.
      defineDontShowAgainAction {
        val state = CidrDebuggerSettings.getInstance().macOSSymbolSettings
        state.promoteLoadDSymNearBinaries = false
      }
      defineHideAction()
    }
  }

  /**
   * The first matching case wins and is logged at trace level; true only on macOS with
   * loadDSymNearBinaries off and promoteLoadDSymNearBinaries on.
   */
  private fun shouldPromoteDebugSymbols(): Boolean {
    val settings = CidrDebuggerSettings.getInstance()
    when {
      !SystemInfo.isMac -> {
        logger.trace("Don't promote 'loadDSymNearBinaries' on non-macOS")
        return false
      }

      settings.macOSSymbolSettings.loadDSymNearBinaries -> {
        logger.trace("Setting 'loadDSymNearBinaries' already enabled")
        return false
      }

      !settings.macOSSymbolSettings.promoteLoadDSymNearBinaries -> {
        logger.trace("Setting 'promoteLoadDSymNearBinaries' disabled")
        return false
      }
    }
    return true
  }

  /**
   * Tries two locations in order and returns on the first hit.
   */
  private fun isDsymExists(module: LLModule): Boolean {
    logger.trace("Checking if symbol file exists for module ${module.name}")
    val modulePath = Path.of(module.path)
    // check for .dSYM near binary
    // e.g. /Users/null/RiderProjects/ConsoleApp6/ConsoleApp6/bin/Debug/net6.0/ConsoleApp6
    // look for /Users/null/RiderProjects/ConsoleApp6/ConsoleApp6/bin/Debug/net6.0/ConsoleApp6.dSYM
    val moduleFileNameWithoutExt = modulePath.nameWithoutExtension
    val dsymFileName = "$moduleFileNameWithoutExt.dSYM"
    val dsymPath = modulePath.resolveSibling(dsymFileName)

    // check for .dSYM near binary
    if (doesSymbolFileExist(dsymPath)) {
      logger.trace("Symbol file for module ${module.name} found at $dsymPath")
      return true
    }
    // check for .dSYM near app bundle
    if (isModuleInsideAppBundle(module.path, moduleFileNameWithoutExt)) {
      // e.g. /Users/null/RiderProjects/CoolApp/CoolApp/bin/Debug/net6.0/CoolApp.app/Contents/MacOS/CoolApp
      val appBundlePath = getAppBundlePath(modulePath)
      // For ".../net6.0/CoolApp.app/Contents/MacOS/CoolApp", three parents up is
      // ".../net6.0/CoolApp.app", so this checks ".../net6.0/CoolApp.dSYM".
      val dsymNearAppBundlePath = appBundlePath.resolveSibling(dsymFileName)
      if (doesSymbolFileExist(dsymNearAppBundlePath)) {
        logger.trace("Symbol file for module ${module.name} found at $dsymNearAppBundlePath")
        return true
      }
    }
    // Neither next to the binary nor next to an enclosing bundle.
    return false
  }

  /**
   * File.exists is also true for directories, which a .dSYM bundle is.
   */
  private fun doesSymbolFileExist(dsymPath: Path): Boolean = dsymPath.toFile().exists()

  /**
   * A plain substring test, so it matches only when the executable's name equals the bundle's
   * name.
   */
  private fun isModuleInsideAppBundle(modulePath: String, moduleFileName: String): Boolean =
    modulePath.contains("$moduleFileName.app/Contents/MacOS/$moduleFileName")

  /**
   * Climbs from MacOS to Contents to the .app directory; the substring check above guarantees
   * these three parents exist.
   */
  private fun getAppBundlePath(modulePath: Path): Path =
    modulePath.parent.parent.parent
}
