// Stand-in for the platform's RecentFilesSEContributor, named by the IDE's configuration only.
package com.intellij.ide.actions.searcheverywhere;

public class RecentFilesSEContributor {
  public static class Factory {}
}
