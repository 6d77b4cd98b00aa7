/*
 * Runs code cleanup over an analysis scope by splitting its files between frontend cleanup
 * actions, the platform's global cleanup and a backend cleanup service, and builds the panel used
 * to pick a cleanup profile. cleanupCode first gathers files through collectFilesToProcess on a
 * background context. Then, on the UI thread, it applies prefetched indent options, runs the
 * frontend actions in a fixed order, runs global cleanup only if some file is claimed by both
 * sides, and sends the backend set last. The two results are merged so that an error outranks a
 * success. createCleanupProfilesEditor shows a list that starts with one loading placeholder and
 * is filled asynchronously; selecting an entry loads that profile's description into the tree
 * beside it.
 */
package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ex.GlobalInspectionContextBase
import com.intellij.lang.LangBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.CommandProcessorEx
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.rd.util.withSyncIOBackgroundContext
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.NlsSafe
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.scope.EditorSelectionLocalSearchScope
import com.intellij.psi.search.scope.RangeBasedLocalSearchScope
import com.intellij.ui.AnActionButton
import com.intellij.ui.CollectionListModel
import com.intellij.ui.JBSplitter
import com.intellij.ui.TitledSeparator
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.tree.TreeUtil
import com.intellij.vcs.changes.VcsChangesLocalSearchScope
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.actions.RiderActionsBundle
import com.jetbrains.rider.model.CleanupProfileModel
import com.jetbrains.rider.model.CodeCleanupResult
import com.jetbrains.rider.model.Error
import com.jetbrains.rider.model.ProfileDescriptor
import com.jetbrains.rider.model.Success
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.settings.RiderPrefetchedIndentOptions
import com.jetbrains.rider.settings.codeCleanup.CodeCleanupOptionsPage
import com.jetbrains.rider.settings.codeCleanup.CompoundCleanupProfile
import com.jetbrains.rider.settings.codeCleanup.ProfileActionRenderer
import com.jetbrains.rider.ui.components.SimpleListRenderer
import javax.swing.event.ListSelectionEvent
import javax.swing.tree.DefaultMutableTreeNode
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RiderCodeCleanupUtils {
    val commandName: @NlsSafe String = LangBundle.message("code.cleanup")
    internal val logger = logger<RiderCodeCleanupUtils>()

    /**
     * The getter looks up the instance on each access, and the cast throws ClassCastException if
     * the platform instance is not a CommandProcessorEx.
     */
    internal val commandProcessor: CommandProcessorEx get() {
        return CommandProcessor.getInstance() as CommandProcessorEx
    }

    /**
     * Returns the merged frontend and backend result, or null when neither side produced one;
     * modal is used only by the global cleanup pass.
     */
    suspend fun cleanupCode(
        project: Project,
        scope: AnalysisScope,
        profile: RdInspectionProfile,
        invocationType: CleanupInvocationType, modal: Boolean = false
    ): CodeCleanupResult? {
        logger.info("Starting Reformat and Cleanup $scope profile ${profile.profileName}")
        val globalContext =
            InspectionManager.getInstance(project)
                .createNewGlobalContext() as GlobalInspectionContextBase
        val workspaceModel = WorkspaceModel.getInstance(project)
        // The scope is converted under a read action; its concrete type later decides whether
        // range markers are collected and which backend call is made.
        val destination = readAction { scope.toSearchScope() }
        RiderCleanupUsageCollector.registerInvocation(project, scope, destination, profile, invocationType)
        val entitiesToProcess = collectFilesToProcess(project, workspaceModel, profile, scope, destination)
        logger.info("Files selected for backend cleanup ${entitiesToProcess.backendEntities.joinToString()}")
        RiderCleanupUsageCollector.registerBackendInvocation(project, entitiesToProcess.backendEntities.size)
        // These indent options are applied to the code style before any frontend action runs, so
        // the frontend actions work with them.
        val originalIndentOptions = RiderPrefetchedIndentOptions.getInstance(project)

        var frontendCleanupResult: CodeCleanupResult? = null
        var backendResult: CodeCleanupResult? = null
        // all frontend operations happen on the UI thread
        withUiContext {
            IndentDetector.updateCodeStyleForIndentOptions(project, originalIndentOptions)

            frontendCleanupResult = processFrontendFiles(project, destination, entitiesToProcess.frontendLists)

            // mixedLists holds only entities whose file also landed in a frontend list, so global
            // cleanup is skipped when the two sides share no file.
            if (entitiesToProcess.mixedLists.isNotEmpty()) {
                globalCodeCleanup(globalContext, profile, scope, modal)
            }

            // The backend runs last, after frontend and global cleanup, still inside the same UI
            // context.
            backendResult = processBackendFiles(destination, entitiesToProcess, project, profile)
        }
        logger.info("Finished the code cleanup with frontend result = ${frontendCleanupResult} and backend result = ${backendResult}")
        return mergeCleanupResults(frontendCleanupResult, backendResult)
    }

    /**
     * Cases: null frontend gives the backend result; an Error frontend wins over a null or Success
     * backend; two Errors merge, e.g. Error("a") and Error("b") give Error("a\nb"); a Success
     * frontend yields the backend result, so Success with null gives null; an unknown subtype is
     * logged and the other side is returned.
     */
    private fun mergeCleanupResults(
        frontendCleanupResult: CodeCleanupResult?,
        backendResult: CodeCleanupResult?
    ): CodeCleanupResult? {
        return when (frontendCleanupResult) {
            null -> backendResult
            is Error -> when (backendResult) {
                null, is Success -> frontendCleanupResult
                is Error -> Error("${frontendCleanupResult.errorMessage}\n${backendResult.errorMessage}")
                else -> {
                    logger.error("Unknown code cleanup result: $backendResult")
                    frontendCleanupResult
                }
            }
            is Success -> backendResult
            else -> {
                logger.error("Unknown code cleanup result: $frontendCleanupResult")
                backendResult
            }
        }
    }

    /**
     * Visits every file in the scope and sorts it into frontend action lists, the backend entity
     * set and the mixed set; range markers are recorded only for range-based scopes.
     */
    private suspend fun collectFilesToProcess(
        project: Project,
        workspaceModel: WorkspaceModel,
        profile: RdInspectionProfile,
        scope: AnalysisScope,
        destination: SearchScope
    ): FilesToProcess {
        val backendEntities = mutableSetOf<ProjectModelEntity>()
        val rangeMap = HashMap<ProjectModelEntity, Array<RangeMarker>>()
        val frontendLists = HashMap<CleanupAction, MutableList<PsiFile>>()
        val mixedLists = mutableSetOf<ProjectModelEntity>()
        withSyncIOBackgroundContext {
            scope.accept(object : PsiElementVisitor() {
                override fun visitFile(psiFile: PsiFile) {
                    // Files with no virtual file are skipped entirely.
                    val virtualFile = psiFile.virtualFile ?: return
                    logger.debug("Collecting file for code cleanup ${virtualFile.path}")

                    // singleOrNull gives null when the file maps to zero or to several project
                    // model entities; such files get only frontend actions.
                    val projectModelEntity =
                        workspaceModel.getProjectModelEntities(virtualFile, project).singleOrNull()
                    // Called before the entity check so that files outside the project model still
                    // reach the frontend actions.
                    addFileToActions(psiFile, profile, frontendLists)
                    if (projectModelEntity == null) return

                    backendEntities.add(projectModelEntity)
                    // the file is handled by both frontend and backend actions
                    if (frontendLists.values.any { psiFile in it }) {
                        mixedLists.add(projectModelEntity)
                    }

                    // Range markers move with later document edits, so the backend gets offsets
                    // that are still current after the frontend actions change the text. A file
                    // with no document keeps its backend entry but gets no ranges.
                    if (destination is RangeBasedLocalSearchScope) {
                        val document = PsiDocumentManager.getInstance(project).getDocument(psiFile) ?: return
                        rangeMap[projectModelEntity] = destination.getRanges(virtualFile)
                            .map { document.createRangeMarker(it.startOffset, it.endOffset) }
                            .toTypedArray()
                    }
                }
            })
        }
        // For an editor selection, extra files outside project content are added to the frontend
        // lists only, never to the backend set.
        if (destination is EditorSelectionLocalSearchScope) {
            val projectFileIndex = ProjectRootManager.getInstance(project).fileIndex
            val psiManager = PsiManager.getInstance(project)
            readAction {
                collectEditorSelectionFiles(destination, projectFileIndex, psiManager, profile, frontendLists)
            }
        }
        return FilesToProcess(backendEntities, rangeMap, frontendLists, mixedLists)
    }


    /**
     * Suspends until the platform calls the completion callback; if that callback never runs, the
     * coroutine stays suspended.
     */
    internal suspend fun globalCodeCleanup(
        globalContext: GlobalInspectionContextBase, profile: RdInspectionProfile, scope: AnalysisScope, modal: Boolean
    ) {
        suspendCoroutine<Unit> {
            globalContext.codeCleanup(scope, profile, null, { it.resume(Unit) }, modal)
        }
    }


    /**
     * Runs each frontend action over its files in a fixed order and folds the results with
     * mergeCleanupResults, so an earlier Error is kept even if later actions succeed.
     */
    internal suspend fun processFrontendFiles(
        project: Project,
        destination: SearchScope,
        frontendLists: HashMap<CleanupAction, MutableList<PsiFile>>
    ): CodeCleanupResult? {
        // Only an editor-selection scope passes the current editor's selection to the actions;
        // every other scope passes null.
        val selectionModel: SelectionModel? = when (destination) {
            is EditorSelectionLocalSearchScope -> FileEditorManager.getInstance(project).selectedTextEditor?.selectionModel
            else -> null
        }
        var result: CodeCleanupResult? = null

        // Sort keys: most actions get 0, CompleteStatements 1, ReorderTypeMembers and Rearrange 2,
        // JoinDeclarationAndInitializer 3. sortedBy is stable, so actions with equal keys keep the
        // HashMap's unspecified order.
        val sortedByListOfFilesMap = frontendLists.entries.asSequence().sortedBy {
            when (it.key) {
                CleanupAction.ReorderTypeMembers -> 2
                CleanupAction.Rearrange -> 2
                CleanupAction.JoinDeclarationAndInitializer -> 3
                CleanupAction.CompleteStatements -> 1
                else -> 0
            }

        }
        for ((action, files) in sortedByListOfFilesMap) {
            logger.info("Files selected for frontend action ${action.id} : ${files.joinToString()}")
            RiderCleanupUsageCollector.registerFrontendInvocation(project, action, files.size)
            val actionResult = action.processFiles(project, destination, files, selectionModel)
            result = mergeCleanupResults(result, actionResult)
        }
        return result
    }

    /**
     * backendEntities go to the backend service. rangeMap is filled only for range-based scopes.
     * frontendLists maps each action to its files. mixedLists marks entities that need the global
     * pass.
     */
    internal data class FilesToProcess(
        val backendEntities: Set<ProjectModelEntity>,
        val rangeMap: Map<ProjectModelEntity, Array<RangeMarker>>,
        val frontendLists: HashMap<CleanupAction, MutableList<PsiFile>>,
        val mixedLists: Set<ProjectModelEntity>
    )

    /**
     * Returns null without calling the service when there are no backend entities. Any exception
     * from the service propagates after the finally block logs.
     */
    internal suspend fun processBackendFiles(
        destination: SearchScope,
        entitiesToProcess: FilesToProcess,
        project: Project,
        profile: RdInspectionProfile
    ): CodeCleanupResult? {

        val backendEntities = entitiesToProcess.backendEntities
        val rangeMap = entitiesToProcess.rangeMap
        if (backendEntities.isEmpty()) return null
        var cleanupResult: CodeCleanupResult? = null
        try {
            val backendCodeCleanupService = getBackendCodeCleanupService(project)
            val backendEntitiesToProcess = backendEntities.toList()
            val name = profile.profileId
            // For range-based scopes, each marker's current textRange is read now, after frontend
            // edits. The last flag is true only for a VCS-changes scope. Other scopes clean whole
            // files by profile id.
            cleanupResult = if (destination is RangeBasedLocalSearchScope) {
                // Entities whose file had no document have no entry here, so no ranges are sent
                // for them.
                val rangeInfo = rangeMap.mapValues { (_, value) ->
                    value.map { it.textRange }.toTypedArray()
                }

                backendCodeCleanupService.runCodeCleanup(
                    backendEntitiesToProcess,
                    name,
                    emptyList(),
                    rangeInfo,
                    destination is VcsChangesLocalSearchScope
                )
            } else
                backendCodeCleanupService.runCodeCleanup(backendEntitiesToProcess, name)
        } finally {
            logger.info("Finished Reformat and Cleanup")
        }
        return cleanupResult
    }

    /**
     * The cast assumes the caller already checked the scope type. Only selected files outside
     * project content that resolve to a PsiFile are added.
     */
    private fun collectEditorSelectionFiles(
        destination: SearchScope,
        projectFileIndex: ProjectFileIndex,
        psiManager: PsiManager,
        profile: RdInspectionProfile,
        result: HashMap<CleanupAction, MutableList<PsiFile>>
    ) {
        val selectedFiles = (destination as EditorSelectionLocalSearchScope).virtualFiles
        for (file in selectedFiles) {
            if (!projectFileIndex.isInContent(file)) {
                val psiFile = psiManager.findFile(file)
                if (psiFile != null) {
                    addFileToActions(psiFile, profile, result)
                }
            }
        }
    }

    /**
     * Adds the file to the list of every action that is enabled (true) for its language or its
     * base language; getOrPut creates a list on first use, and a file added twice appears twice.
     */
    private fun addFileToActions(
        file: PsiFile,
        profile: RdInspectionProfile,
        frontendLists: HashMap<CleanupAction, MutableList<PsiFile>>
    ) {
        val language = file.language
        // Get all enabled cleanup actions that handle this file
        profile.reformatProfile.getActionsForThisAndBaseLanguage(language)?.entries?.filter { it.value }
            ?.forEach { frontendLists.getOrPut(it.key) { mutableListOf() }.add(file) }
    }

    /**
     * Builds a titled panel with a splitter holding the profile list and the action tree.
     * preselectedProfileChooser receives the loaded profiles and the preselected name, or an empty
     * string when there is none, and must return the entry to select.
     */
    fun createCleanupProfilesEditor(
        project: Project,
        lifetime: Lifetime,
        addSetAsDefaultAction: Boolean,
        preselectedProfileChooser: (List<ProfileDescriptor>, String) -> ProfileDescriptor,
        handleProfileChangeAction: ((item: ProfileDescriptor) -> Unit)? = null,
        handleComboBoxUpdateAction: (() -> Unit)? = null
    ): BorderLayoutPanel {
        val comboBoxList =
            JBList<ProfileDescriptor>()
        comboBoxList.setCellRenderer(SimpleListRenderer { it.fullName })
        // The hidden root is a placeholder until a profile description replaces the tree model.
        val rootNode = DefaultMutableTreeNode("EMPTY_TREE")
        val cleanupProfileTree = Tree(rootNode)
        cleanupProfileTree.cellRenderer = ProfileActionRenderer()
        cleanupProfileTree.isRootVisible = false
        cleanupProfileTree.showsRootHandles = true

        // The list stays disabled until updateComboBox installs the real profiles.
        comboBoxList.isEnabled = false

        // Stored as ideaProfileContent of the placeholder entry so the selection listener can
        // recognise and ignore it.
        val loadingMarker = "LoadingMarker"
        // logic part
        comboBoxList.addListSelectionListener { event: ListSelectionEvent ->
            // At first touch this event is emitted (mostly twice): the first event with the old selected item can be with isAdjusting==false
            // and the following event - with isAdjusting==true, but the last selected item. So only one event with isAdjusting==false is handled
            if (event.valueIsAdjusting) return@addListSelectionListener
            val selectedItem = comboBoxList.selectedValue ?: return@addListSelectionListener

            if (selectedItem.ideaProfileContent == loadingMarker) // ignore "Loading" item
                return@addListSelectionListener

            handleProfileChangeAction?.invoke(selectedItem)
            // Each real selection requests that profile's description from the backend; the
            // callback rebuilds the tree.
            getBackendCodeCleanupService(project).getProfileDescription(lifetime, selectedItem.id) {
                populateProfileTree(cleanupProfileTree, it)
            }

        }

        // A single loading entry is shown until the backend answers; its name fields all use the
        // loading text.
        comboBoxList.model = CollectionListModel<ProfileDescriptor>(
            ProfileDescriptor(
                RiderActionsBundle.message("RiderCodeCleanupAction.loading"),
                RiderActionsBundle.message("RiderCodeCleanupAction.loading"),
                RiderActionsBundle.message("RiderCodeCleanupAction.loading"),
                null,
                loadingMarker,
                "",
                false
            )
        )

        updateComboBox(
            lifetime,
            project,
            comboBoxList,
            handleComboBoxUpdateAction,
            preselectedProfileChooser
        )  // fill list with actual data from backend

        // Only the edit button is offered; add, remove and move buttons are disabled.
        val listPanel = ToolbarDecorator.createDecorator(comboBoxList)
            .setEditAction {
                openProfileEditor(
                    comboBoxList, addSetAsDefaultAction, project, lifetime, handleComboBoxUpdateAction,
                    preselectedProfileChooser, it
                )
            }
            .setEditActionUpdater { isEditActionEnabled(it) }
            .disableAddAction()
            .disableRemoveAction()
            .disableUpDownActions()
            .createPanel()

        val scrollPane = JBScrollPane(cleanupProfileTree)
        listPanel.preferredSize = JBUI.size(239, 250)
        scrollPane.preferredSize = JBUI.size(560, 300)
        val resultPanel = BorderLayoutPanel()
        resultPanel.addToTop(TitledSeparator(RiderActionsBundle.message("RiderCodeCleanupAction.code.cleanup.profile")))

        // The key lets the splitter keep its proportion; 0.3 is the list's initial share.
        val splitter = JBSplitter(false, "RiderCodeCleanupActionProfileTreeSplitter", 0.3f)
        splitter.firstComponent = BorderLayoutPanel().addToCenter(listPanel)
        splitter.secondComponent = BorderLayoutPanel().addToCenter(scrollPane)

        resultPanel.addToCenter(splitter)

        return resultPanel
    }

    /**
     * Wraps the backend model in a CompoundCleanupProfile, installs the tree model it builds and
     * expands every node.
     */
    private fun populateProfileTree(cleanupProfileTree: Tree, cleanupProfileModel: CleanupProfileModel) {
        val compoundCleanupProfile = CompoundCleanupProfile(null, cleanupProfileModel)
        val treeModel = compoundCleanupProfile.createModel(true)
        cleanupProfileTree.model = treeModel
        TreeUtil.expandAll(cleanupProfileTree)
    }


    /**
     * Fetches profiles in the background for the given lifetime, then on the EDT replaces the list
     * model, enables the list and selects the chooser's pick. Selecting it fires the selection
     * listener, which loads the tree and calls handleProfileChangeAction.
     */
    private fun updateComboBox(
        lifetime: Lifetime, project: Project, list: JBList<ProfileDescriptor>,
        handleComboBoxUpdateAction: (() -> Unit)?,
        preselectedProfileChooser: (List<ProfileDescriptor>, String) -> ProfileDescriptor,
        delayed: Boolean = false, preselectedName: String? = null
    ) {

        // Any modality lets the update run even while a modal dialog, such as the settings page,
        // is open.
        val modality = ModalityState.any()
        lifetime.launchBackground {
            val profiles = getBackendCodeCleanupService(project).getCodeCleanupProfiles(delayed)
            withContext(Dispatchers.EDT + modality.asContextElement()) {
                list.model = CollectionListModel(profiles.toList())
                list.isEnabled = true
                list.setSelectedValue(preselectedProfileChooser(profiles.toList(), preselectedName ?: ""), true)
                handleComboBoxUpdateAction?.invoke()
            }
        }
    }

    /**
     * Opens the cleanup settings page with the current profile's full name preselected, then
     * reloads the list with delayed set to true and preselects the profile last chosen on that
     * page.
     */
    private fun openProfileEditor(
        comboBoxList: JBList<ProfileDescriptor>, addSetAsDefaultAction: Boolean,
        project: Project, lifetime: Lifetime,
        handleComboBoxUpdateAction: (() -> Unit)?,
        preselectedProfileChooser: (List<ProfileDescriptor>, String) -> ProfileDescriptor,
        button: AnActionButton,
    ) {
        val selected = comboBoxList.selectedValue?.fullName
        val codeCleanupOptionsConfigurable = CodeCleanupOptionsPage(selected
            , addSetAsDefaultAction
        )
        ShowSettingsUtil.getInstance().editConfigurable(project, codeCleanupOptionsConfigurable)
        updateComboBox(
            lifetime, project, comboBoxList, handleComboBoxUpdateAction,
            preselectedProfileChooser, true, codeCleanupOptionsConfigurable.lastSelectedProfileName
        )
    }

    /**
     * The edit button stays enabled whatever is selected.
     */
    private fun isEditActionEnabled(event: AnActionEvent) = true
}
