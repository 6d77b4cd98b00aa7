/*
 * Creates a new RiderGotoSymbolSearchEverywhereContributor from the init event on every
 * createContributor call. It returns that contributor passed through
 * PSIPresentationBgRendererWrapper.wrapIfNecessary, so the caller receives whatever that call
 * returns.
 */
package com.jetbrains.rider.gotoType

import com.intellij.ide.actions.searcheverywhere.PSIPresentationBgRendererWrapper
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.ide.actions.searcheverywhere.WeightedSearchEverywhereContributor
import com.intellij.openapi.actionSystem.AnActionEvent

class RiderGotoSymbolContributorFactory: SearchEverywhereContributorFactory<Any> {
  override fun createContributor(initEvent: AnActionEvent): WeightedSearchEverywhereContributor<Any> {
    return PSIPresentationBgRendererWrapper.wrapIfNecessary(RiderGotoSymbolSearchEverywhereContributor(initEvent))
  }


}
