package com.intellij.ide.agreement;

/**
 * Holds the text of the user agreement the user accepted; none has been accepted on this host.
 */
public class AgreementHolder {
  private static final AgreementHolder INSTANCE = new AgreementHolder(null);

  private final String text;

  public AgreementHolder(String text) {
    this.text = text;
  }

  public static AgreementHolder instance() {
    return INSTANCE;
  }

  public String text() {
    return text;
  }
}
