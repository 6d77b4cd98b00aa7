// Stand-in for the platform's base of lexers.
package com.intellij.lexer;

public abstract class LexerBase extends Lexer {
}
