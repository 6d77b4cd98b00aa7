// Stand-in for the platform's combo box: a JComboBox.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() { super(); }
  public ComboBox(E[] items) { super(items); }
  public ComboBox(ComboBoxModel<E> model) { super(model); }
  public ComboBox(int width) { super(); }
  public void setSwingPopup(boolean value) {}
  @SuppressWarnings("unchecked")
  public E getItem() { return (E) getSelectedItem(); }
  public void setItem(E item) { setSelectedItem(item); }
}
