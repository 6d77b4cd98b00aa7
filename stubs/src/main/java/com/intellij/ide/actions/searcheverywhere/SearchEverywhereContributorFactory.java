// Stand-in for the platform's factories of Search Everywhere contributors (registered in plugin.xml).
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;

public interface SearchEverywhereContributorFactory<Item> {
  SearchEverywhereContributor<Item> createContributor(AnActionEvent initEvent);
}
