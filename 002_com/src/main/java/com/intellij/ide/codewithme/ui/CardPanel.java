package com.intellij.ide.codewithme.ui;

import javax.swing.JPanel;
import java.awt.CardLayout;

/** Shows one of its cards at a time, by name. */
public class CardPanel extends JPanel {
  private final CardLayout cards = new CardLayout();

  public CardPanel() {
    setLayout(cards);
  }

  public void show(String name) {
    cards.show(this, name);
  }
}
