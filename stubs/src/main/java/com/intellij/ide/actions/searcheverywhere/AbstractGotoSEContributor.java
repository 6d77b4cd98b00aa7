// Stand-in for the platform's go-to contributors over the IDE's indexes; this host has no indexes of its own, so it finds nothing by itself.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ListCellRenderer;

public abstract class AbstractGotoSEContributor implements WeightedSearchEverywhereContributor<Object> {
  protected static final com.intellij.openapi.diagnostic.Logger LOG = com.intellij.openapi.diagnostic.Logger.getInstance(AbstractGotoSEContributor.class);
  protected final Project myProject;

  protected AbstractGotoSEContributor(AnActionEvent event) {
    this.myProject = event.getProject();
  }

  @Override public String getSearchProviderId() { return getClass().getSimpleName(); }
  @Override public String getGroupName() { return getClass().getSimpleName(); }
  @Override public List<AnAction> getActions(Runnable onChanged) { return new ArrayList<>(); }

  @Override
  public void fetchWeightedElements(String pattern, ProgressIndicator progressIndicator, Processor<? super FoundItemDescriptor<Object>> consumer) {
    progressIndicator.checkCanceled();
  }

  @Override public boolean processSelectedItem(Object selected, int modifiers, String searchText) { return true; }

  @Override
  @SuppressWarnings("unchecked")
  public ListCellRenderer<Object> getElementsRenderer() { return (ListCellRenderer<Object>)(ListCellRenderer<?>)new DefaultListCellRenderer(); }

  /** The extra texts shown beside an item (its location); none by default. */
  public ExtendedInfo createExtendedInfo() { return null; }
}
