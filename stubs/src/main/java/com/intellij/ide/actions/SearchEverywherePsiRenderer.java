// Stand-in for the platform's renderer of PSI items in Search Everywhere: an item's text, its container and its location.
package com.intellij.ide.actions;

import com.intellij.openapi.Disposable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.TextWithIcon;
import java.awt.Component;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SearchEverywherePsiRenderer implements ListCellRenderer<Object> {
  private final Disposable parent;
  private final DefaultListCellRenderer label = new DefaultListCellRenderer();

  public SearchEverywherePsiRenderer(Disposable parent) { this.parent = parent; }

  protected Icon getIcon(PsiElement element) { return null; }

  protected String getElementText(PsiElement element) {
    if (element == null) return null;
    if (element instanceof PsiFile) return ((PsiFile)element).getName();
    return element.getText();
  }

  protected String getContainerText(PsiElement element, String name) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    return file == null || file == element ? null : file.getName();
  }

  protected TextWithIcon getItemLocation(Object value) { return null; }

  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    String text = value instanceof PsiElement ? getElementText((PsiElement)value) : String.valueOf(value);
    return label.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
  }
}
