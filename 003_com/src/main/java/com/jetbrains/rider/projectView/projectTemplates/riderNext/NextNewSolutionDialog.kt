/*
 * Runs a modal dialog that turns a typed prompt into a solution template and then creates that
 * solution. One MutableStateFlow of NewSolutionDialogState is shared through the context with the
 * header, main content and footer. The callbacks here move it between Initial, Loading, Loaded,
 * Error and ExpandingTemplate. A prompt is resolved to a controller on a background dispatcher,
 * and the result is written back on the EDT. The Create button recreates a fixed folder, then
 * closes the dialog once the creation controller stops loading.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext

import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.impl.InternalUICustomization
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.util.application
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.whenFalse
import com.jetbrains.rdclient.protocol.IPermittedModalities
import com.jetbrains.rider.projectView.projectTemplates.NewProjectDialog
import com.jetbrains.rider.projectView.projectTemplates.RiderProjectTemplatesAppService
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState.ExpandingTemplate
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState.Initial
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState.Loaded
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState.Loading
import com.jetbrains.rider.projectView.projectTemplates.riderNext.components.createFooter
import com.jetbrains.rider.projectView.projectTemplates.riderNext.components.createHeader
import com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent.createMainContent
import com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.templateProviders.NextProjectTemplateProvider
import com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.templateProviders.NextRandomProjectTemplateProvider
import java.awt.Container
import java.awt.event.ActionEvent
import java.nio.file.Paths
import javax.swing.JComponent
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class NextNewSolutionDialog(
  lifetime: Lifetime,
  private val project: Project?,
) : DialogWrapper(project, null, true, IdeModalityType.IDE, false) {
  companion object {
    fun show(project: Project?) {
      // The lifetime is terminated in finally, so the context and the fallback provider end when
      // showAndGet returns or throws.
      val definition = LifetimeDefinition()
      try {
        val dialog = NextNewSolutionDialog(definition.lifetime, project)
        try {
          val window: Container = dialog.window ?: dialog.rootPane
            ?: throw AssertionError("An attempt to show a dialog which doesn't provide any component for modality state")
          // Ties the protocol-pump permission for this window to the dialog's disposable, which is
          // disposed explicitly below if showing fails.
          IPermittedModalities.getInstance().allowPumpProtocolForComponent(window, dialog.disposable)
          dialog.showAndGet()
        }
        catch (e: Throwable) {
          Disposer.dispose(dialog.disposable)
          throw e
        }
      }
      finally {
        definition.terminate()
      }
    }
  }

  private val myState = MutableStateFlow<NewSolutionDialogState>(Initial())
  /**
   * Without a project, the context falls back to the default project.
   */
  private val myContext = NewSolutionDialogContext(lifetime, (project ?: ProjectManager.getInstance().defaultProject), myState, PropertyGraph())
  /**
   * If no NextProjectTemplateProvider service is registered, NextRandomProjectTemplateProvider is
   * used instead.
   */
  private val myTemplatesProvider: NextProjectTemplateProvider = application.getService(NextProjectTemplateProvider::class.java) ?: NextRandomProjectTemplateProvider(lifetime, this.project)

  init {
    // init() builds the UI through createCenterPanel, so the fields above must already be
    // initialised when it runs.
    init()
    InternalUICustomization.getInstance().attachBackgroundGradient(rootPane, disposable)
    isResizable = false
  }

  override fun createCenterPanel(): JComponent {
    val panel = object : BorderLayoutPanel() {
      init {
        // The size is fixed and scaled by JBUI, and the dialog is not resizable; the border is 10
        // vertically and 90 horizontally.
        preferredSize = JBUI.size(900, 600)
        maximumSize = JBUI.size(900, 600)
        border = JBUI.Borders.empty(10, 90)
      }
    }
    // Left non-opaque so the background gradient on the root pane shows through.
    panel.isOpaque = false
    panel.addToTop(createHeader(myContext, ::onGenerateNew, ::onRefresh))
    panel.addToCenter(createMainContent(myContext, ::onSubmit))
    panel.addToBottom(createFooter(myContext, ::onSetupManually, {
      val current = myState.value
      val loaded = current as? Loaded
      // Create is only meaningful once a template is loaded.
      if (loaded == null)
        error("Unpredictable click on Create button")
      myState.tryEmit(ExpandingTemplate(loaded.controller.creationController))
      // Recreate the solution folder from scratch and close the dialog once creation has finished
      RiderProjectTemplatesAppService.getInstance().scope.launch(Dispatchers.EDT + ModalityState.current().asContextElement()) {
        // Any existing contents of this fixed folder under the base directory are deleted before
        // creation.
        val folder = Paths.get(ProjectUtil.getBaseDir()).resolve("RiderNextSolution")
        @OptIn(ExperimentalPathApi::class)
        folder.deleteRecursively()
        loaded.controller.createSolution(folder)

        // Closes with exit code 0 as OK once loading turns false; the subscription uses the
        // eternal lifetime, not the dialog's.
        loaded.controller.creationController.loading.whenFalse(Lifetime.Eternal) {
          close(0, true)
        }
      }
    }, ::onEditPrompt))

    return panel
  }

  private fun onGenerateNew(e: AnActionEvent) {
    val state = myState.value
    // Ignored unless loaded; otherwise it discards the prompt and starts over from an empty
    // Initial state.
    if (state !is Loaded) return
    myState.value = Initial()
  }

  private fun onRefresh(e: AnActionEvent) {
    val state = myState.value
    if (state !is Loaded) return
    // Re-runs the original prompt, and forceRefresh skips the follow-up path in onSubmit.
    onSubmit(state.controller.initialPrompt, forceRefresh = true)
  }

  private fun onEditPrompt(e: ActionEvent) {
    val state = myState.value
    if (state !is Loaded) return
    // Returns to Initial but keeps the original prompt so it can be edited.
    myState.value = Initial(state.controller.initialPrompt)
  }

  private fun onSetupManually(e: ActionEvent) {
    // Closes this dialog as not OK before opening the classic new project dialog.
    close(0, false)
    NewProjectDialog.show(project)
  }

  private fun onSubmit(prompt: String, forceRefresh: Boolean = false) {
    val state = myState.value
    // While loaded, later prompts refine the existing controller instead of fetching a new one.
    if (state is Loaded && !forceRefresh) {
      state.controller.additionalPrompt(prompt)
      return
    }

    // Loading is set synchronously, before the background request starts.
    myState.value = Loading
    RiderProjectTemplatesAppService.getInstance().scope.launch(Dispatchers.Default + ModalityState.current().asContextElement()) {
      val controller = try {
        myTemplatesProvider.getTemplatesForPrompt(prompt)
      }
      catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine ends cancelled instead of showing the Error
        // state.
        throw e
      }
      catch (e: Exception) {
        // State changes are made on the EDT, matching the successful path below.
        withContext(Dispatchers.EDT) {
          myState.value = NewSolutionDialogState.Error
        }
        return@launch
      }
      withContext(Dispatchers.EDT) {
        myState.value = Loaded(controller)
      }
    }
  }
}
