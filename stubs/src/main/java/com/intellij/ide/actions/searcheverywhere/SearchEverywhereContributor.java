// Stand-in for the platform's Search Everywhere contributors: a tab's search, its actions and what a selected item does.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;
import java.util.Collections;
import java.util.List;
import javax.swing.ListCellRenderer;

public interface SearchEverywhereContributor<Item> extends com.intellij.openapi.Disposable {
  @Override default void dispose() {}
  ExtensionPointName<SearchEverywhereContributorFactory<?>> EP_NAME = new ExtensionPointName<>("com.intellij.searchEverywhereContributor");

  String getSearchProviderId();
  String getGroupName();
  default int getSortWeight() { return 0; }
  default boolean isShownInSeparateTab() { return false; }
  default List<AnAction> getActions(Runnable onChanged) { return Collections.emptyList(); }
  void fetchElements(String pattern, ProgressIndicator progressIndicator, Processor<? super Item> consumer);
  boolean processSelectedItem(Item selected, int modifiers, String searchText);
  ListCellRenderer<? super Item> getElementsRenderer();
}
