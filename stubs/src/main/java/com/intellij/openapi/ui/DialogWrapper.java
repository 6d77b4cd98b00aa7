// Stand-in for the platform's dialog base: a modal Swing dialog made of a center panel and OK/Cancel buttons.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.Border;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class DialogWrapper implements Disposable {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  public enum IdeModalityType { IDE, PROJECT, MODELESS }

  /** What the host does instead of showing a dialog, for runs without a screen; a test may set it. */
  public static java.util.function.ToIntFunction<DialogWrapper> headlessAnswer = d -> CANCEL_EXIT_CODE;

  private final JPanel contentPanel = new JPanel(new BorderLayout());
  private JDialog dialog;
  private String title = "";
  private boolean modal = true;
  private boolean resizable = true;
  private int exitCode = CANCEL_EXIT_CODE;
  private boolean disposed;
  private Dimension size;
  protected final Action myOKAction = new AbstractAction("OK") {
    @Override public void actionPerformed(ActionEvent e) { doOKAction(); }
  };
  protected final Action myCancelAction = new AbstractAction("Cancel") {
    @Override public void actionPerformed(ActionEvent e) { doCancelAction(); }
  };

  protected DialogWrapper(boolean canBeParent) { }
  protected DialogWrapper(@Nullable Project project) { }
  protected DialogWrapper(@Nullable Project project, boolean canBeParent) { }
  protected DialogWrapper(@Nullable Project project, boolean canBeParent, IdeModalityType ideModalityType) {
    modal = ideModalityType != IdeModalityType.MODELESS;
  }
  protected DialogWrapper(@Nullable Component parent, boolean canBeParent) { }
  protected DialogWrapper(@Nullable Project project, @Nullable Component parentComponent, boolean canBeParent, IdeModalityType ideModalityType) {
    this(project, canBeParent, ideModalityType);
  }
  protected DialogWrapper(@Nullable Project project, @Nullable Component parentComponent, boolean canBeParent, IdeModalityType ideModalityType, boolean createSouth) {
    this(project, canBeParent, ideModalityType);
  }
  /** Actions shown at the left of the button row; none by default. */
  protected Action[] createLeftSideActions() { return new Action[0]; }
  /** Disposes the dialog unless that was done already. */
  public void disposeIfNeeded() { if (!isDisposed()) dispose(); }

  protected abstract @Nullable JComponent createCenterPanel();

  protected void init() {
    contentPanel.removeAll();
    JComponent center = createCenterPanel();
    if (center != null) contentPanel.add(center, BorderLayout.CENTER);
    createDefaultActions();
    JComponent south = createSouthPanel();
    if (south != null) contentPanel.add(south, BorderLayout.SOUTH);
    Border border = createContentPaneBorder();
    if (border != null) contentPanel.setBorder(border);
  }

  protected void createDefaultActions() { }

  protected @Nullable ActionListener createCancelAction() { return e -> doCancelAction(); }

  protected @Nullable Border createContentPaneBorder() { return BorderFactory.createEmptyBorder(8, 12, 8, 12); }

  protected Action[] createActions() { return new Action[]{getOKAction(), getCancelAction()}; }

  protected @Nullable JComponent createSouthPanel() {
    java.util.List<JButton> buttons = new java.util.ArrayList<>();
    for (Action action : createActions()) buttons.add(new JButton(action));
    return createSouthPanel(java.util.List.of(), buttons, false);
  }

  public @Nullable JComponent getPreferredFocusedComponent() { return null; }

  /** The buttons of the south panel, left and right, made from the actions. */
  protected JPanel createSouthPanel(java.util.List<? extends JButton> leftButtons, java.util.List<? extends JButton> rightButtons, boolean showHelpOnLeft) {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (JButton b : leftButtons) left.add(b);
    for (JButton b : rightButtons) right.add(b);
    JPanel additional = createSouthAdditionalPanel();
    if (additional != null) left.add(additional);
    panel.add(left, BorderLayout.WEST);
    panel.add(right, BorderLayout.EAST);
    return panel;
  }

  /** A panel shown beside the buttons; none by default. */
  protected @Nullable JPanel createSouthAdditionalPanel() { return null; }

  protected Border createDefaultBorder() { return BorderFactory.createEmptyBorder(8, 12, 8, 12); }

  /** The button made for the action, once the south panel is made. */
  protected @Nullable JButton getButton(Action action) {
    for (Component c : allComponents(contentPanel)) {
      if (c instanceof JButton && ((JButton)c).getAction() == action) return (JButton)c;
    }
    return null;
  }

  private static java.util.List<Component> allComponents(java.awt.Container root) {
    java.util.List<Component> out = new java.util.ArrayList<>();
    for (Component c : root.getComponents()) {
      out.add(c);
      if (c instanceof java.awt.Container) out.addAll(allComponents((java.awt.Container)c));
    }
    return out;
  }

  public java.awt.Container getContentPane() { return contentPanel; }
  public Dimension getPreferredSize() { return contentPanel.getPreferredSize(); }

  /** Ends with the dialog. */
  public Disposable getDisposable() { return this; }

  protected Action getOKAction() { return myOKAction; }
  protected Action getCancelAction() { return myCancelAction; }

  protected void setOKButtonText(String text) { myOKAction.putValue(Action.NAME, text); }
  protected void setCancelButtonText(String text) { myCancelAction.putValue(Action.NAME, text); }

  public void setTitle(String title) {
    this.title = title;
    if (dialog != null) dialog.setTitle(title);
  }
  public String getTitle() { return title; }
  public void setModal(boolean modal) { this.modal = modal; }
  public boolean isModal() { return modal; }
  public void setResizable(boolean resizable) { this.resizable = resizable; }
  public boolean isResizable() { return resizable; }
  public void setSize(int width, int height) { size = new Dimension(width, height); if (dialog != null) dialog.setSize(size); }
  public Dimension getSize() { return dialog != null ? dialog.getSize() : size != null ? size : contentPanel.getPreferredSize(); }

  public JComponent getContentPanel() { return contentPanel; }
  public @Nullable Window getWindow() { return dialog; }
  public JRootPane getRootPane() { return dialog != null ? dialog.getRootPane() : null; }
  public void pack() { if (dialog != null) dialog.pack(); }

  protected void doOKAction() { close(OK_EXIT_CODE); }
  public void doCancelAction() { close(CANCEL_EXIT_CODE); }
  public void doCancelAction(AWTEvent source) { doCancelAction(); }

  public void close(int exitCode) {
    this.exitCode = exitCode;
    if (dialog != null) dialog.setVisible(false);
    dispose();
  }

  /** Closes with [exitCode]; [isOk] tells whether it counts as accepted. */
  public void close(int exitCode, boolean isOk) { close(exitCode); }

  /** Shows the dialog; without a screen the host answers in its place. */
  public void show() {
    if (GraphicsEnvironment.isHeadless()) {
      exitCode = headlessAnswer.applyAsInt(this);
      return;
    }
    dialog = new JDialog((Window)null, title);
    dialog.setModal(modal);
    dialog.setResizable(resizable);
    dialog.setContentPane(contentPanel);
    if (size != null) dialog.setSize(size); else dialog.pack();
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public int getExitCode() { return exitCode; }
  public boolean isOK() { return exitCode == OK_EXIT_CODE; }
  public boolean isDisposed() { return disposed; }
  public boolean isShowing() { return dialog != null && dialog.isShowing(); }

  @Override
  public void dispose() {
    disposed = true;
    if (dialog != null) dialog.dispose();
  }
}
