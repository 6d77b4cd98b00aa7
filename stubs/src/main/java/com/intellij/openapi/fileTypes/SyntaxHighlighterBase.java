// Stand-in for the platform's base of syntax highlighters.
package com.intellij.openapi.fileTypes;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
}
