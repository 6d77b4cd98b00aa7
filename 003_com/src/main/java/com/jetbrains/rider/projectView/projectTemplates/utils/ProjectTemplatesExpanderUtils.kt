/*
 * Creates solution files and expands project templates by sending commands through the Rider
 * protocol model, then loads the generated files into the virtual file system and cleans them up.
 * Each public suspend function makes a synchronous protocol call on the EDT, reacts to the reply,
 * and refreshes the affected files from a blocking context. After a template is expanded, its
 * directory tree is refreshed. Inside one EDT write action, every non-binary file is given the
 * code style's line separator, and the listed project files are reformatted if the template asks
 * for it. A final refresh then runs.
 */
package com.jetbrains.rider.projectView.projectTemplates.utils

import com.intellij.application.options.CodeStyle
import com.intellij.formatting.FormatTextRanges
import com.intellij.lang.Language
import com.intellij.lang.LanguageUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtilRt
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.impl.source.codeStyle.CodeFormatterFacade
import com.jetbrains.rdclient.util.idea.callSynchronously
import com.jetbrains.rider.model.RdExpandProjectTemplateCommand
import com.jetbrains.rider.model.RdExpandProjectTemplateInfo
import com.jetbrains.rider.model.RdExpandProjectTemplateResult
import com.jetbrains.rider.model.RdExpandSolutionFileCommand
import com.jetbrains.rider.model.RdProjectTemplateSdk
import com.jetbrains.rider.model.RdProjectTemplateSession
import com.jetbrains.rider.model.RdStringPair
import com.jetbrains.rider.model.projectTemplatesModel
import com.jetbrains.rider.protocol.IProtocolHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object ProjectTemplatesExpanderUtils {

    suspend fun expandSolution(
        name: String,
        directory: File,
        projectFiles: List<File>,
        solutionFiles: List<File>,
        protocolHost: IProtocolHost
    ): VirtualFile? {
        // Appends ".sln" unless the name already ends with it, ignoring case, so "App" becomes
        // "App.sln" while "App.SLN" is kept as is.
        val solutionName = if (name.endsWith(".sln", true)) name else "$name.sln"
        val command = RdExpandSolutionFileCommand(solutionName,
            directory.path, projectFiles.map { it.path }, solutionFiles.map { it.path })
        val protocolModel = protocolHost.protocol.projectTemplatesModel
        // A null reply gives a null error, so no exception is thrown and the method goes on to
        // look up the file.
        val error =
            withContext(Dispatchers.EDT) {
                protocolModel.expandSolutionFile.callSynchronously(command, protocolHost.protocol)
            }?.error
        if (error != null)
            throw Exception(error)
        // The returned file is null when the VFS cannot find the expected solution file on disk.
        val solutionFile = File(directory, solutionName)
        return blockingContext { findAndRefreshFile(solutionFile) }
    }

    suspend fun expandProjectTemplate(
        session: RdProjectTemplateSession,
        project: Project?,
        templateId: String,
        sdk: RdProjectTemplateSdk,
        projectName: String,
        projectDirectory: File,
        solutionDirectory: File,
        parameters: Map<String, String>,
        hasManyProjects: Boolean
    ): RdExpandProjectTemplateResult {
        // Builds a backslash-separated path from the project to the solution. For solution /s and
        // project /s/App, this gives "..", then "..\", and "..\..\" when hasManyProjects is true.
        // If the two directories are the same, the path stays empty, or becomes "..\" with
        // hasManyProjects.
        var solutionRelativePath =
            solutionDirectory.relativeTo(projectDirectory).path
        if (solutionRelativePath.isNotEmpty())
            solutionRelativePath += "\\"
        if (hasManyProjects)
            solutionRelativePath = "..\\$solutionRelativePath"

        val command = RdExpandProjectTemplateCommand(
            templateId, sdk, projectName,
            projectDirectory.path,
            emptyList(), solutionRelativePath,
            parameters.map { RdStringPair(it.key, it.value) })

        val result =
            withContext(Dispatchers.EDT) {
                // Both the session protocol and the reply are asserted non-null, so a missing
                // reply throws instead of returning.
                session.expandProjectTemplate.callSynchronously(command, session.protocol!!)!!
            }

        // If the project directory is missing or is not a directory, the backend result is
        // returned without normalizing any files.
        val projectDir: VirtualFile = blockingContext { refreshAndFindDirectory(projectDirectory) } ?: return result

        val codeStyleSettings: CodeStyleSettings =
            if (project != null) CodeStyle.getSettings(project) else CodeStyle.getDefaultSettings()
        // The normalization saves files through VfsUtil.saveText, which needs a write action on
        // the EDT.
        edtWriteAction {
            normalizeGeneratedFiles(projectDir, codeStyleSettings, result, project)
        }
        blockingContext { refreshFile(projectDir) }
        return result
    }

    /**
     * Runs a synchronous recursive refresh of this directory, then repeats it for each child
     * directory it finds.
     */
    private fun refreshDirectoryTree(virtualFile: VirtualFile) {
        VfsUtil.markDirtyAndRefresh(false, true, true, virtualFile)
        for (child in virtualFile.children)
            if (child.isDirectory) refreshDirectoryTree(child)
    }

    /**
     * Rewrites the line separators of every non-binary file under the directory, at any depth.
     */
    private fun convertLineSeparatorsInTree(directory: VirtualFile, lineSeparator: String) {
        for (child in directory.children)
            if (child.isDirectory) convertLineSeparatorsInTree(child, lineSeparator)
            else if (!child.fileType.isBinary) {
                transformFileText(child) { convertLineSeparators2(lineSeparator, it) }
            }
    }

    /**
     * Does nothing when there is no info or the reformat flag is off. Listed paths that the VFS
     * cannot find, files without an extension, and file types with no language are skipped.
     */
    private fun reformatProjectFiles(info: RdExpandProjectTemplateInfo?, lineSeparator: String, project: Project?) {
        if (info == null || !info.parameters.reformat) return
        val projectFiles = info.projectFiles.mapNotNull { VfsUtil.findFileByIoFile(File(it), true) }
        val fileTypeManager = FileTypeManager.getInstance()
        val psiFileFactory = PsiFileFactory.getInstance(project)
        val codeStyleSettings: CodeStyleSettings =
            if (project != null) CodeStyle.getSettings(project) else CodeStyle.getDefaultSettings()
        for (projectFile in projectFiles) {
            val fileType = fileTypeManager.getFileTypeByExtension(projectFile.extension ?: continue)
            val language = LanguageUtil.getFileTypeLanguage(fileType) ?: continue

            transformFileText(projectFile) {
                reformatFileText(psiFileFactory, projectFile, language, codeStyleSettings, lineSeparator, it)
            }
        }
    }

    /**
     * Loads the text, applies the action and saves the result. Exceptions are logged instead of
     * thrown, so one failing file does not stop the others.
     */
    private fun transformFileText(file: VirtualFile, action: (String) -> String) {
        if (file.isDirectory) return
        if (file.fileType.isBinary) return
        try {
            VfsUtil.saveText(file, action(LoadTextUtil.loadText(file).toString()))
        } catch (e: Exception) {
            logger<ProjectTemplatesExpanderUtils>().error(e)
        }
    }

    private fun findAndRefreshFile(file: File): VirtualFile? {
        val virtualFile = VfsUtil.findFileByIoFile(file, true) ?: return null
        // Refreshes the parent synchronously and recursively, so the file's siblings are current
        // too.
        virtualFile.parent.refresh(false, true)
        return virtualFile
    }

    private fun refreshAndFindDirectory(file: File): VirtualFile? {
        // Uses refreshAndFind so a directory that the backend just wrote can be found even if the
        // VFS has not seen it yet.
        val directory = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file) ?: return null
        if (!directory.isDirectory) return null
        refreshDirectoryTree(directory)
        return directory
    }

    private fun normalizeGeneratedFiles(
        directory: VirtualFile,
        codeStyleSettings: CodeStyleSettings,
        result: RdExpandProjectTemplateResult,
        project: Project?
    ) {
        // The same separator is used for the conversion and for reformatting. Reformatting runs
        // second, on text that has already been converted.
        val lineSeparator = codeStyleSettings.lineSeparator
        convertLineSeparatorsInTree(directory, lineSeparator)
        // Falls back to the default project because PsiFileFactory is obtained for a project.
        reformatProjectFiles(result.info, codeStyleSettings.lineSeparator, project ?: ProjectManager.getInstance().defaultProject)
    }

    private fun refreshFile(file: VirtualFile) =
        file.refresh(false, true)

    private fun convertLineSeparators2(lineSeparator: String, text: String) =
        StringUtilRt.convertLineSeparators(text, lineSeparator)

    private fun reformatFileText(
        psiFileFactory: PsiFileFactory,
        projectFile: VirtualFile,
        language: Language,
        codeStyleSettings: CodeStyleSettings,
        lineSeparator: String,
        text: String
    ): String {
        // Parses with LF line endings and restores the configured separator afterwards. For
        // example, "a\r\nb" becomes "a\nb", is formatted, and gets "\r\n" back when the settings
        // use CRLF.
        val textWithLf = StringUtilRt.convertLineSeparators(text)
        // Builds an in-memory PSI file from the text. The file on disk changes only when
        // transformFileText saves the returned string.
        val psiFile = psiFileFactory.createFileFromText(projectFile.name, language, textWithLf, false, true)
        val formatter = CodeFormatterFacade(codeStyleSettings, psiFile.language)
        // Formats the whole text, from offset 0 to the end of the PSI file.
        formatter.processText(psiFile, FormatTextRanges(TextRange(0, psiFile.textLength), true), false)
        return StringUtilRt.convertLineSeparators(psiFile.text, lineSeparator)
    }
}
