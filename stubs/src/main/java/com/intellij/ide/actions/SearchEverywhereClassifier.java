// Stand-in for the platform's classifiers of Search Everywhere items: a renderer and what kind of item it is.
package com.intellij.ide.actions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.Component;
import javax.swing.JList;

public interface SearchEverywhereClassifier {
  ExtensionPointName<SearchEverywhereClassifier> EP_NAME = new ExtensionPointName<>("com.intellij.searchEverywhereClassifier");

  boolean isClass(Object item);
  boolean isSymbol(Object item);
  VirtualFile getVirtualFile(Object item);
  Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus);
}
