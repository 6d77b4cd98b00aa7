// Stand-in for the platform's import optimizers by language.
package com.intellij.lang;

public final class LanguageImportStatements extends LanguageExtension<ImportOptimizer> {
  public static final LanguageImportStatements INSTANCE = new LanguageImportStatements();
  private LanguageImportStatements() { super("com.intellij.lang.importOptimizer"); }
}
