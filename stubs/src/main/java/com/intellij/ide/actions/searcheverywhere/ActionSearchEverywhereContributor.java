// Stand-in for the platform's ActionSearchEverywhereContributor, named by the IDE's configuration only.
package com.intellij.ide.actions.searcheverywhere;

public class ActionSearchEverywhereContributor {
  public static class Factory {}
}
