// Stand-in for the platform's "include non-project items" toggle of a Search Everywhere tab.
package com.intellij.ide.actions.searcheverywhere;

public interface SearchEverywhereToggleAction {
  boolean isEverywhere();
  void setEverywhere(boolean everywhere);
}
