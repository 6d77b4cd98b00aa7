// Stand-in for the platform's deciders of what to do with a found item equal to one already shown.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.extensions.ExtensionPointName;
import java.util.List;

public interface SEResultsEqualityProvider {
  ExtensionPointName<SEResultsEqualityProvider> EP_NAME = new ExtensionPointName<>("com.intellij.searchEverywhereResultsEqualityProvider");

  abstract class SEEqualElementsActionType {
    public static final SEEqualElementsActionType DoNothing = new SEEqualElementsActionType() { public String toString() { return "DoNothing"; } };
    public static final SEEqualElementsActionType Skip = new SEEqualElementsActionType() { public String toString() { return "Skip"; } };

    public static final class Replace extends SEEqualElementsActionType {
      private final List<SearchEverywhereFoundElementInfo> toBeReplaced;
      public Replace(List<SearchEverywhereFoundElementInfo> toBeReplaced) { this.toBeReplaced = toBeReplaced; }
    }
  }

  SEEqualElementsActionType compareItems(SearchEverywhereFoundElementInfo newItem, List<SearchEverywhereFoundElementInfo> alreadyFoundItems);
}
