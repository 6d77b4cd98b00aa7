// Stand-in for the platform's intentions whose sub-menu lists further options.
package com.intellij.codeInsight.intention;

import java.util.List;

public interface IntentionActionWithOptions extends IntentionAction {
  enum CombiningPolicy { IntentionOptionsOnly, Both }

  List<IntentionAction> getOptions();

  default CombiningPolicy getCombiningPolicy() { return CombiningPolicy.Both; }
}
