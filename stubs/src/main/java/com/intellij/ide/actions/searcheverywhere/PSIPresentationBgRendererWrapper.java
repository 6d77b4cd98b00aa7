// Stand-in for the platform's wrapper that computes an item's presentation in the background: here it hands items on, each with its item.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;
import java.util.List;
import javax.swing.ListCellRenderer;

public class PSIPresentationBgRendererWrapper<I> implements WeightedSearchEverywhereContributor<Object> {
  private final WeightedSearchEverywhereContributor<I> delegate;

  public PSIPresentationBgRendererWrapper(WeightedSearchEverywhereContributor<I> delegate) { this.delegate = delegate; }

  public WeightedSearchEverywhereContributor<I> getDelegate() { return delegate; }

  /** The PSI element behind a found item: the item itself, the item of a presentation, or a navigation item's target; else null. */
  public static com.intellij.psi.PsiElement toPsi(Object item) {
    if (item instanceof PsiItemWithPresentation) item = ((PsiItemWithPresentation)item).getItem();
    if (item instanceof com.intellij.psi.PsiElement) return (com.intellij.psi.PsiElement)item;
    if (item instanceof com.intellij.navigation.PsiElementNavigationItem) return ((com.intellij.navigation.PsiElementNavigationItem)item).getTargetElement();
    return null;
  }

  /** An item of the wrapped contributor with its presentation. */
  public static class PsiItemWithPresentation {
    private final Object item;
    public PsiItemWithPresentation(Object item) { this.item = item; }
    public Object getItem() { return item; }
  }

  @SuppressWarnings("unchecked")
  public static WeightedSearchEverywhereContributor<Object> wrapIfNecessary(WeightedSearchEverywhereContributor<?> contributor) {
    return new PSIPresentationBgRendererWrapper<>((WeightedSearchEverywhereContributor<Object>)contributor);
  }

  @Override public String getSearchProviderId() { return delegate.getSearchProviderId(); }
  @Override public String getGroupName() { return delegate.getGroupName(); }
  @Override public int getSortWeight() { return delegate.getSortWeight(); }
  @Override public boolean isShownInSeparateTab() { return delegate.isShownInSeparateTab(); }
  @Override public List<AnAction> getActions(Runnable onChanged) { return delegate.getActions(onChanged); }

  @Override
  public void fetchWeightedElements(String pattern, ProgressIndicator indicator, Processor<? super FoundItemDescriptor<Object>> consumer) {
    delegate.fetchWeightedElements(pattern, indicator, d -> consumer.process(new FoundItemDescriptor<>(new PsiItemWithPresentation(d.getItem()), d.getWeight())));
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean processSelectedItem(Object selected, int modifiers, String searchText) {
    Object item = selected instanceof PsiItemWithPresentation ? ((PsiItemWithPresentation)selected).getItem() : selected;
    return delegate.processSelectedItem((I)item, modifiers, searchText);
  }

  @SuppressWarnings("unchecked")
  @Override
  public ListCellRenderer<? super Object> getElementsRenderer() { return (ListCellRenderer<? super Object>)(ListCellRenderer<?>)delegate.getElementsRenderer(); }
}
