package com.jetbrains.rider.unitTesting.actions

import com.intellij.openapi.actionSystem.DefaultActionGroup

/**
 * The context menu of the selected nodes of a unit-test tree; registered under this class's simple
 * name, and filled with actions in plugin.xml.
 */
class RiderUnitTestTreeSelectionPopupAction : DefaultActionGroup()
