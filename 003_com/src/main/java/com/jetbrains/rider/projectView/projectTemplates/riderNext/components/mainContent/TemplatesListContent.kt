/*
 * Builds the body of a solution-template dialog with the IntelliJ UI DSL. It shows either a
 * centered error label, or a scrollable list of template cards followed by a pager that shows one
 * question at a time. Both parts subscribe to controller.loading for the given lifetime: cards
 * show a spinner and answer buttons are disabled while it is true. Moving between questions
 * changes an index property, whose listener swaps the component inside a placeholder.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent

import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.projectView.projectTemplates.providers.PredefinedProjectTemplateProvider
import com.jetbrains.rider.projectView.projectTemplates.riderNext.ProjectTemplateModel
import com.jetbrains.rider.projectView.projectTemplates.riderNext.QuestionModel
import com.jetbrains.rider.projectView.projectTemplates.riderNext.SolutionTemplateController
import com.jetbrains.rider.projectView.projectTemplates.riderNext.SolutionTemplateModel
import icons.RiderIcons
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.JComponent
import javax.swing.JLabel
import kotlin.math.max

/**
 * When errorMessage is non-null, only the label is built and the projects and questions are
 * ignored.
 */
fun templatesListContent(controller: SolutionTemplateController, lifetime: Lifetime, model: SolutionTemplateModel): JComponent {
    return panel {
        if(model.errorMessage != null) {
            row {
                label(model.errorMessage).align(Align.CENTER)
            }
        }
        else {
            row {
                cell(createTemplatesList(controller, lifetime, model.projects))
            }
            row {
                cell(createQuestions(model.questions, controller, lifetime))
            }
        }
    }
}

fun createTemplatesList(controller: SolutionTemplateController, lifetime: Lifetime, templatesList: List<ProjectTemplateModel>): JComponent {
    val panel = panel {
        templatesList.map { model ->
            panel {
                customizeSpacingConfiguration(object: IntelliJSpacingConfiguration() {
                    override val verticalComponentGap = 3
                }) {
                    // The !! throws if templateModels has no entry for this templateId, so every
                    // listed model must already be registered in the controller.
                    val template = controller.templateModels[model.templateId]!!
                    // Use the icon of the only predefined template type that accepts this template, if any
                    val type = PredefinedProjectTemplateProvider.predefinedTemplateTypes.singleOrNull { it.acceptableForTemplate(template) }
                    // The generic project icon is used both when no type accepts the template and
                    // when several do, because singleOrNull returns null in either case.
                    val icon = type?.icon ?: RiderIcons.Templates.TemplateProject

                    row(JLabel().apply { this.icon = icon }) { text(model.name).bold() }.topGap(TopGap.SMALL)
                    // The empty label gives the row a label cell, so the description and spinner
                    // line up with the name text instead of under the icon.
                    row ("") {
                        text(model.description).enabled(false)
                        cell(AsyncProcessIcon("LoadingTemplates").also { icon ->
                            controller.loading.advise(lifetime) {
                                icon.isVisible = it
                            }
                        }).align(AlignX.LEFT)
                    }
                    row ("") {

                    }.bottomGap(BottomGap.SMALL)
                }
            }
        }
    }

    // The height is fixed at 300 scaled pixels and the width is at least 700. For example, content
    // 500 wide yields 700x300 and content 900 wide yields 900x300.
    return object:  JBScrollPane(panel, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_NEVER) {
        override fun getPreferredSize(): Dimension {
            val size = super.getPreferredSize()
            return Dimension(max(size.width, JBUIScale.scale(700)), JBUI.scale(300))
        }

        override fun getMaximumSize(): Dimension {
            val size = super.getMaximumSize()
            return Dimension(max(size.width, JBUIScale.scale(700)), JBUI.scale(300))
        }
    }
}

fun createQuestions(questions: List<QuestionModel>, controller: SolutionTemplateController, lifetime: Lifetime): JComponent {
    // With no questions, an empty panel is returned so the caller's row still gets a component.
    if(questions.isEmpty()) {
        return panel {

        }
    }

    // Index of the question currently shown
    val questionIndex = AtomicProperty(0);
    // Assigned inside the panel builder below. afterChange fires only on later set calls from
    // clicks, so the placeholder is initialized by then.
    lateinit var placeholder: Placeholder

    // With three questions, index 1 gets Next (to 2) and Back (to 0), while index 2 gets only
    // Back.
    questionIndex.afterChange { index ->
        placeholder.component = createQuestion(
            questions[index],
            if(index != questions.size - 1) {
                {
                    questionIndex.set(index + 1)
                }
            } else { null },
            if(index != 0) {
                {
                    questionIndex.set(index - 1)
                }
            } else { null },
            controller,
            lifetime)
    }

    return panel {
        row {
            placeholder = this.placeholder().apply {
                // The first question is built directly because afterChange does not fire for the
                // initial value 0. It has no Back link and gets Next only when there is more than
                // one question.
                component = createQuestion(
                    questions.first(),
                    if(questions.size > 1) {
                        {
                            questionIndex.set(1)
                        }
                    } else { null },
                    null,
                    controller,
                    lifetime
                )
            }
        }
    }
}

fun createQuestion(question: QuestionModel, onNext: ((ActionEvent) -> Unit)?, onBack: ((ActionEvent) -> Unit)?, controller: SolutionTemplateController, lifetime: Lifetime): JComponent {
    return panel {
        row {
            text(question.question)
        }
        row {
            if(onBack != null) {
                link("<-", onBack).gap(RightGap.SMALL)
            }

            question.options.map { option ->
                button(option) {
                    controller.answerQuestion(question, option)
                }.also { cell ->
                    controller.loading.advise(lifetime) {
                        // Each button is disabled while loading is true and re-enabled when it
                        // turns false.
                        cell.enabled(!it)
                    }
                }.gap(RightGap.SMALL)
            }

            if(onNext != null) {
                link("Next question ->", onNext)
            }
        }
    }
}
