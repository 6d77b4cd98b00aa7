// Stand-in for the platform's symbol search of Search Everywhere.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;

public class SymbolSearchEverywhereContributor extends AbstractGotoSEContributor {
  public SymbolSearchEverywhereContributor(AnActionEvent event) { super(event); }
  @Override public String getGroupName() { return "Symbols"; }
  @Override public boolean isShownInSeparateTab() { return true; }

  public static class Factory implements SearchEverywhereContributorFactory<Object> {
    @Override public SearchEverywhereContributor<Object> createContributor(AnActionEvent initEvent) { return new SymbolSearchEverywhereContributor(initEvent); }
  }
}
