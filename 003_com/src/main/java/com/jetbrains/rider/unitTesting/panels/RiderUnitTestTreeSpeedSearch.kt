package com.jetbrains.rider.unitTesting.panels

import com.intellij.ui.TreeUIHelper
import com.intellij.ui.treeStructure.Tree

class RiderUnitTestTreeSpeedSearch(val tree: Tree) {
    init {
        TreeUIHelper.getInstance().installTreeSpeedSearch(tree)
    }
}
