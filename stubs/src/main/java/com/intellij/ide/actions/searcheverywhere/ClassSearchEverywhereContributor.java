// Stand-in for the platform's class search of Search Everywhere.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;

public class ClassSearchEverywhereContributor extends AbstractGotoSEContributor {
  public ClassSearchEverywhereContributor(AnActionEvent event) { super(event); }
  @Override public String getGroupName() { return "Classes"; }
  @Override public boolean isShownInSeparateTab() { return true; }

  public static class Factory implements SearchEverywhereContributorFactory<Object> {
    @Override public SearchEverywhereContributor<Object> createContributor(AnActionEvent initEvent) { return new ClassSearchEverywhereContributor(initEvent); }
  }
}
