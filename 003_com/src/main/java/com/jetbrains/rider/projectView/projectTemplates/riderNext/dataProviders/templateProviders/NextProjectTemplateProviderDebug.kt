/*
 * Builds a fixed solution template model in memory, with no prompt and no installed templates
 * involved. The solution is named MyAppSolution and holds two named projects, followed by twenty
 * identical Unit Test entries. It also carries three questions, each with three answer choices, so
 * every call yields the same content.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.templateProviders

import com.jetbrains.rider.projectView.projectTemplates.riderNext.ProjectTemplateModel
import com.jetbrains.rider.projectView.projectTemplates.riderNext.QuestionModel
import com.jetbrains.rider.projectView.projectTemplates.riderNext.SolutionTemplateModel

class NextProjectTemplateProviderDebug {
    companion object {
        fun getTemplatesModel(): SolutionTemplateModel {
            val projectTemplates = listOf(
                ProjectTemplateModel( "","MyAppConsole", "The collection of classes, namespaces, interfaces and value types that are used for .NET applications Show more"),
                ProjectTemplateModel( "","MyAppLibrary", "The MyAppLibrary project was added to encapsulate reusable components and shared logic that can be utilized across multiple projects within the solution")).toMutableList()

            // Adds 20 copies, so the finished list holds 22 project models: MyAppConsole,
            // MyAppLibrary, then twenty Unit Test entries.
            for (i in 0 until 20)
            {
                val templateModel = ProjectTemplateModel( "","Unit Test", "Unit test project ensures code quality by verifying the functionality of individual components in the console application")
                projectTemplates.add(templateModel)
            }

            val questions = listOf(
                QuestionModel("Which test framework should be used to create unit tests?", listOf("MSTest", "NUnit", "xUnit")),
                QuestionModel("123123?", listOf("1", "2", "3")),
                QuestionModel("QWEqwe?", listOf("qwe", "ewq", "www"))
            )

            return SolutionTemplateModel( "MyAppSolution", null, projectTemplates, questions)
        }
    }
}
