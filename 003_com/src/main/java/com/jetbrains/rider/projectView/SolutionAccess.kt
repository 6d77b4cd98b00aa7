package com.jetbrains.rider.projectView

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.RdExistingSolution
import com.jetbrains.rd.ide.model.RdSolutionDescription
import com.jetbrains.rd.ide.model.RdSolutionOpenStrategy
import com.jetbrains.rd.ide.model.RdTemporarySolution
import com.jetbrains.rd.ide.model.RdVirtualSolution
import com.jetbrains.rd.ide.model.Solution
import java.io.File

private val solutionStrategyKey = Key.create<RdSolutionOpenStrategy>("rider.solution.openStrategy")

/**
 * Keeps the open strategy on the project before it initialises, so everything after it can tell
 * which solution the project holds.
 */
object SolutionInitializer {
    fun initSolution(project: Project, strategy: RdSolutionOpenStrategy) {
        project.putUserData(solutionStrategyKey, strategy)
    }
}

@get:JvmName("solutionOf")
val Project.solution: Solution
    get() = Solution.of(this)

fun getSolution(project: Project): Solution = project.solution

val Project.hasSolution: Boolean
    get() = getUserData(solutionStrategyKey) != null

/** The description the project was opened with; a project opened without one is its own folder. */
val Project.solutionDescription: RdSolutionDescription
    get() = getUserData(solutionStrategyKey)?.description
            ?: RdVirtualSolution(name, basePath ?: "", emptyList())

/** The path recorded for a strategy: the solution file, or the folder for a virtual or temporary one. */
val RdSolutionOpenStrategy.path: String
    get() = description.solutionFilePath

private val RdSolutionDescription.solutionFilePath: String
    get() = when (this) {
        is RdExistingSolution -> File(solutionDirectory, solutionName.valueOrNull ?: "").path
        is RdVirtualSolution -> solutionDirectory
        is RdTemporarySolution -> solutionTempDirectory
        else -> ""
    }

/** A folder opened as a solution: a virtual solution with no project files. */
val Project.isDirectorySolution: Boolean
    get() = (solutionDescription as? RdVirtualSolution)?.projectFilePaths?.isEmpty() == true

@get:JvmName("solutionFileOf")
val Project.solutionFile: File
    get() = File(solutionDescription.solutionFilePath)

@get:JvmName("solutionDirectoryOf")
val Project.solutionDirectory: File
    get() = when (val description = solutionDescription) {
        is RdExistingSolution -> File(description.solutionDirectory)
        is RdVirtualSolution -> File(description.solutionDirectory)
        is RdTemporarySolution -> File(description.solutionTempDirectory)
        else -> File(basePath ?: "")
    }

@get:JvmName("solutionNameOf")
val Project.solutionName: String
    get() = when (val description = solutionDescription) {
        is RdExistingSolution -> solutionFile.nameWithoutExtension
        is RdVirtualSolution -> description.solutionName
        is RdTemporarySolution -> description.solutionName
        else -> name
    }

@JvmName("solutionFileOfProject")
fun Project.getSolutionFile(): File = solutionFile

@JvmName("solutionDirectoryOfProject")
fun Project.getSolutionDirectory(): File = solutionDirectory

fun getSolutionFile(project: Project): File = project.solutionFile

fun getSolutionDirectory(project: Project): File = project.solutionDirectory

fun getSolutionName(project: Project): String = project.solutionName

fun getSolutionPath(project: Project): String = project.solutionFile.path

/** Two descriptions name the same solution when they are of one kind and point at the same place. */
fun isSolutionDescriptionsEqual(first: RdSolutionDescription, second: RdSolutionDescription): Boolean = when {
    first is RdExistingSolution && second is RdExistingSolution ->
        File(first.solutionDirectory, first.solutionName.valueOrNull ?: "").canonicalPath ==
            File(second.solutionDirectory, second.solutionName.valueOrNull ?: "").canonicalPath
    first is RdVirtualSolution && second is RdVirtualSolution ->
        File(first.solutionDirectory).canonicalPath == File(second.solutionDirectory).canonicalPath &&
            first.projectFilePaths.toSet() == second.projectFilePaths.toSet()
    first is RdTemporarySolution && second is RdTemporarySolution -> first.solutionTempDirectory == second.solutionTempDirectory
    else -> false
}

object SolutionDescriptionFactory {
    fun existing(solutionFilePath: String): RdExistingSolution {
        val file = File(solutionFilePath)
        return RdExistingSolution(file.parentFile?.path ?: "", file.name)
    }

    fun virtual(name: String, directory: String, projectFilePaths: List<String>): RdVirtualSolution =
        RdVirtualSolution(name, directory, projectFilePaths)
}
