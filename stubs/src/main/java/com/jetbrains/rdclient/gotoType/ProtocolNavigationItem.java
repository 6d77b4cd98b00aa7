// Stand-in for the client's items found by the backend's go-to search, shown beside the platform's PSI items.
package com.jetbrains.rdclient.gotoType;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.rd.ide.model.RdSearchItemData;
import javax.swing.Icon;

public class ProtocolNavigationItem extends UserDataHolderBase implements PsiElement, NavigationItem {
  public final Project myProject;
  private final RdSearchItemData searchItemData;
  private final SearchPopup searchPopup;

  /** The popup an item was found in, with the search it runs. */
  public static class SearchPopup {
    private final Object currentPopupKey;
    public SearchPopup(Object currentPopupKey) { this.currentPopupKey = currentPopupKey; }
    public Object getCurrentPopupKey() { return currentPopupKey; }
  }

  public ProtocolNavigationItem(Project project, RdSearchItemData data, SearchPopup popup) {
    this.myProject = project;
    this.searchItemData = data;
    this.searchPopup = popup;
  }

  public RdSearchItemData getSearchItemData() { return searchItemData; }
  public SearchPopup getSearchPopup() { return searchPopup; }

  @Override public String getName() { return searchItemData.getDisplayText().toString(); }

  @Override
  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      @Override public String getPresentableText() { return getName(); }
      @Override public Icon getIcon(boolean unused) { return null; }
    };
  }

  @Override public Project getProject() { return myProject; }
  @Override public Language getLanguage() { return Language.ANY; }
  @Override public PsiElement getParent() { return null; }
  @Override public PsiFile getContainingFile() { return null; }
  @Override public ASTNode getNode() { return null; }
  @Override public TextRange getTextRange() { return new TextRange(0, 0); }
  @Override public String getText() { return getName(); }

  @Override public String toString() { return getName(); }
}
