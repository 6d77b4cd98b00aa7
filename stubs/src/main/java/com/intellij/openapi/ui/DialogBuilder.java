// Stand-in for the platform's dialog builder: a dialog put together from a center panel, a title and OK/Cancel actions.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public class DialogBuilder {
  private JComponent centerPanel;
  private String title = "";
  private final CustomizableAction okAction = new CustomizableAction("OK");
  private final CustomizableAction cancelAction = new CustomizableAction("Cancel");

  /** An action of the dialog whose text can be set. */
  public static class CustomizableAction {
    private String text;
    CustomizableAction(String text) { this.text = text; }
    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
  }

  public void setCenterPanel(JComponent panel) { centerPanel = panel; }
  public void setTitle(String title) { this.title = title; }
  public String getTitle() { return title; }
  public CustomizableAction addOkAction() { return okAction; }
  public CustomizableAction addCancelAction() { return cancelAction; }

  /** Shows the dialog and answers its exit code. */
  public int show() {
    DialogWrapper wrapper = new DialogWrapper(true) {
      {
        setTitle(title);
        setOKButtonText(okAction.getText());
        setCancelButtonText(cancelAction.getText());
        init();
      }
      @Override protected JComponent createCenterPanel() { return centerPanel; }
    };
    wrapper.show();
    return wrapper.getExitCode();
  }
}
