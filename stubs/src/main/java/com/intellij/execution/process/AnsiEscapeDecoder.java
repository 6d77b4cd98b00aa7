// Stand-in for the platform's decoder of ANSI colour sequences: passes the text on without the escape codes.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class AnsiEscapeDecoder {
  public interface ColoredTextAcceptor { void coloredTextAvailable(String text, Key attributes); }
  public void escapeText(String text, Key outputType, ColoredTextAcceptor acceptor) {
    acceptor.coloredTextAvailable(text.replaceAll("\u001B\\[[0-9;]*[A-Za-z]", ""), outputType);
  }
}
