/*
 * Offers to install a NuGet template package inside the new-project dialog and then runs the
 * install in an embedded terminal. A placeholder holds either an install prompt or a console
 * panel, and refreshComponent swaps between them whenever the shared install state, the retry flag
 * or the CLI path changes. The install button is enabled only when the dialog context is ready, no
 * SDK install is running, a CLI path has been found and no other package is installing. On exit
 * code 0 the templates reload; any other code leaves the console up with a retry button.
 */
package com.jetbrains.rider.projectView.projectTemplates.components

import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.util.bind
import com.intellij.openapi.observable.util.operation
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.terminal.TerminalExecutionConsole
import com.intellij.ui.JBColor
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.util.setMinimumHeight
import com.intellij.ui.util.setPreferredHeight
import com.intellij.util.getApplication
import com.intellij.util.io.BaseDataReader
import com.intellij.util.io.BaseOutputReader
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rider.model.ProjectTemplatesModel
import com.jetbrains.rider.model.projectTemplatesModel
import com.jetbrains.rider.projectView.projectTemplates.NewProjectDialogContext
import com.jetbrains.rider.projectView.projectTemplates.TemplatesInstallService
import com.jetbrains.rider.projectView.projectTemplates.utils.defaultStyle
import com.jetbrains.rider.usages.RiderProjectViewBundle
import javax.swing.JProgressBar

abstract class InstallNuGetPackageComponent(
    private val lifetime: Lifetime,
    internal val context: NewProjectDialogContext,
    private val presentablePackageName: String
) {
    abstract val packageName: String
    protected abstract val suggestInstallText: String

    /**
     * Set only when component builds its panel, so refreshComponent does nothing until component
     * has been read.
     */
    private var componentPlaceholder: Placeholder? = null
    private var progressBar: Cell<JProgressBar>? = null
    /**
     * Created by the first installation and reused by later retries; it is disposed when the
     * lifetime ends.
     */
    internal var consoleView: ConsoleView? = null
    /**
     * Empty until the backend reports a CLI path, and an empty value keeps the install button
     * disabled.
     */
    private val suitableCliPath = AtomicProperty("")
    /**
     * The nested operations combine into one flag; for example, if the context is ready and no SDK
     * install runs but the path is still empty, the result is false.
     */
    private val installEnabledProperty = operation(
        operation(
            operation(context.isReady, InstallSdkComponent.installInProgress) { isReady, inProgress -> isReady && !inProgress },
            suitableCliPath
        ) { enabled, cliPath -> enabled && cliPath.isNotEmpty() },
        TemplatesInstallService.getInstance().currentlyInstalling
    ) { enabled, installing -> enabled && installing == null }

    private val projectTemplatesModel: ProjectTemplatesModel = context.protocolHost.protocol.projectTemplatesModel
    /**
     * Becomes true after a non-zero exit, which keeps the console panel visible even though no
     * package is installing any more.
     */
    internal val retryInstallationVisible = AtomicBooleanProperty(false)

    protected open val installButtonText: String = RiderProjectViewBundle.message(
        "NewProjectDialog.actions.install.workload.button.text",
        presentablePackageName
    )

    init {
        // A change in which package is installing anywhere re-renders this component, so buttons
        // and help text stay in step across instances.
        TemplatesInstallService.getInstance().currentlyInstalling.afterChange(lifetime.createNestedDisposable()) {
            refreshComponent()
        }

        suitableCliPath.afterChange {
            refreshComponent()
        }

        // When the lifetime ends, the console is disposed and the shared installing state is
        // released, even if the process has not yet reported its exit.
        lifetime.onTermination {
            consoleView?.let { Disposer.dispose(it) }
            TemplatesInstallService.getInstance().finishInstallation()
        }
    }

    /**
     * Each read builds a new panel and repoints componentPlaceholder at it; only after that can
     * refreshComponent fill it.
     */
    val component: DialogPanel
        get() {
            val panel = panel { buildPlaceholderPanel() }
            loadCliPath()
            refreshComponent()
            return panel
        }

    private fun refreshComponent() {
        componentPlaceholder?.apply {
            val showConsole = TemplatesInstallService.getInstance().currentlyInstalling.get() == packageName
                    || retryInstallationVisible.get()
            // The console panel is shown while this package is installing or after a failure;
            // otherwise the install prompt is shown.
            this.component = if (showConsole) createConsolePanel() else createInstallPanel()
        }
    }

    private fun createInstallPanel() = panel { buildInstallPanel() }

    /**
     * Requests the path of a suitable CLI from the backend
     */
    private fun loadCliPath() {
        projectTemplatesModel.getCliPath.start(lifetime, null)
            .result
            .adviseNotNull(lifetime) {
                // The value is set only when it differs, because each set triggers
                // refreshComponent and rebuilds the panel.
                if (suitableCliPath.get() != it.unwrap()) {
                    suitableCliPath.set(it.unwrap())
                }
            }
    }

    private fun createConsolePanel() = panel { buildConsolePanel() }

    private fun Row.addInstallButton(text: String) {
        button(text) { startInstallation() }
            .defaultStyle()
            .enabledIf(installEnabledProperty)
            .gap(RightGap.SMALL)
        val currentlyInstalling = TemplatesInstallService.getInstance().currentlyInstalling.get()
        // Cases are tried in order and the text is fixed when the row is built; if the context is
        // ready and a CLI exists but another package is installing, that package's name is shown.
        // The last case covers an SDK install in progress.
        val helpText = when {
            !context.isReady.get() -> RiderProjectViewBundle.message("NewProjectDialog.StatusMessages.updating.project.templates")
            suitableCliPath.get().isEmpty() -> RiderProjectViewBundle.message("NewProjectDialog.Install.NuGet.package.suggestion.no.cli")
            !currentlyInstalling.isNullOrEmpty() -> RiderProjectViewBundle.message(
                "NewProjectDialog.Install.template.some.workload.already.installing",
                currentlyInstalling
            )

            else -> RiderProjectViewBundle.message("NewProjectDialog.Install.Net.Installing.title")
        }
        // The help text is visible only while the button is disabled.
        contextHelp(helpText).visibleIf(installEnabledProperty.transform { !it })
    }

    private fun startInstallation() {
        val commandLine = createCommandLine()

        // The retry flag is cleared first, so the console panel hides the retry row and shows the
        // progress bar again.
        retryInstallationVisible.set(false)
        val processHandler = object : OSProcessHandler(commandLine) {
            override fun readerOptions(): BaseOutputReader.Options {
                return object : BaseOutputReader.Options() {
                    /**
                     * With a blocking reader and no line splitting, output reaches the terminal in
                     * raw chunks that keep their separators, as a terminal emulator needs.
                     */
                    override fun policy(): BaseDataReader.SleepingPolicy = BaseDataReader.SleepingPolicy.BLOCKING

                    override fun splitToLines(): Boolean = false
                    override fun withSeparators(): Boolean = true
                }
            }

            override fun notifyTextAvailable(text: String, outputType: Key<*>) {
                Logger.getInstance(javaClass).info("Install $packageName NuGet package [$outputType]: $text")
                super.notifyTextAvailable(text, outputType)
            }

            override fun notifyProcessTerminated(exitCode: Int) {
                consoleView?.print("Process terminated with exit code $exitCode\n", ConsoleViewContentType.SYSTEM_OUTPUT)
                Logger.getInstance(javaClass).info("Process Install $packageName NuGet package exited with $exitCode")
                super.notifyProcessTerminated(exitCode)

                // Both branches run on the UI thread because they change observable properties
                // that drive the panels.
                if (exitCode == 0) {
                    getApplication().invokeLater {
                        TemplatesInstallService.getInstance().finishInstallation()
                        // Template reload runs only after a clean exit.
                        context.reloadTemplates.fire(Unit)
                    }
                } else {
                    getApplication().invokeLater {
                        // The flag is set before the installing state is cleared, so the refresh
                        // fired by that change keeps the console and shows the retry row.
                        retryInstallationVisible.set(true)
                        TemplatesInstallService.getInstance().finishInstallation()
                    }
                }
            }
        }

        val existingConsole = consoleView
        // A retry reuses the existing terminal: it is cleared and attached to the new process
        // instead of creating a second console.
        if (existingConsole == null) {
            // With no project in the dialog context, the terminal is created against the default
            // project.
            val project = context.project?.let { it } ?: ProjectManager.getInstance().defaultProject
            consoleView = TerminalExecutionConsole(project, 200, 10, processHandler)
        } else {
            existingConsole.clear()
            existingConsole.attachToProcess(processHandler)
        }

        Logger.getInstance(InstallNuGetPackageComponent::class.java)
            .info("Starting process ${commandLine.commandLineString}")
        // consoleView is already assigned here, because any refresh that builds the console panel
        // dereferences it.
        TemplatesInstallService.getInstance().startInstallation(packageName)
        // startNotify comes last, after the console has been attached, so no early output is lost.
        processHandler.startNotify()
    }

    private fun createCommandLine(): PtyCommandLine {
        // The CLI is run as the current user on every system, so the package is installed into
        // that user's template store.
        val commandLine = PtyCommandLine(listOf(suitableCliPath.get(), "new", "install", packageName, "--force"))

        // Console mode is turned off for the pseudo-terminal process.
        commandLine.withConsoleMode(false)
        return commandLine
    }

    private fun Row.addPlaceholder() {
        // The placeholder fills the row's width so whichever panel it holds can stretch.
        componentPlaceholder = placeholder().align(AlignX.FILL).resizableColumn()
    }

    private fun Panel.buildPlaceholderPanel() {
        row { addPlaceholder() }
    }

    private fun Panel.buildInstallPanel() {
        row {
            text(suggestInstallText)
        }
        row {
            addInstallButton(installButtonText)
        }
    }

    private fun Panel.buildConsolePanel() {
        row {
            // The title text follows the retry flag and switches between the installing and the
            // failed wording without rebuilding the panel.
            val installTitle = retryInstallationVisible.transform { retry ->
                if (retry)
                    RiderProjectViewBundle.message("NewProjectDialog.Install.workload.installation.failed.title", presentablePackageName)
                else
                    RiderProjectViewBundle.message("NewProjectDialog.Install.workload.installing.title", presentablePackageName)
            }
            text("")
                .applyToComponent { bind(installTitle) }
                .gap(RightGap.SMALL)
        }
        row {
            // The indeterminate bar shows only activity, since the CLI reports no progress to this
            // code.
            progressBar = cell(JProgressBar())
                .align(AlignX.FILL)
                .resizableColumn()
                .applyToComponent { isIndeterminate = true }
        }.visibleIf(retryInstallationVisible.transform { !it })
        row {
            // The retry button uses the same enable rules and help text as the first install
            // button.
            addInstallButton(RiderProjectViewBundle.message("NewProjectDialog.Install.MAUI.retry.button.text"))
        }.visibleIf(retryInstallationVisible)
        row {
            // The terminal gets a fixed 300-pixel minimum and preferred height and a one-pixel
            // border, and the row absorbs extra vertical space.
            cell(consoleView!!.component)
                .resizableColumn()
                .align(Align.FILL)
                .applyToComponent {
                    setMinimumHeight(300)
                    setPreferredHeight(300)
                    border = JBUI.Borders.customLine(JBColor.border(), 1)
                }
        }
        .topGap(TopGap.SMALL)
        .resizableRow()
    }
}
