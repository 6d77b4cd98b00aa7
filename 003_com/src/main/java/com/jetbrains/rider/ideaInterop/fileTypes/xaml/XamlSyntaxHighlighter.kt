package com.jetbrains.rider.ideaInterop.fileTypes.xaml

import com.intellij.lexer.Lexer
import com.intellij.lexer.LexerBase
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.psi.tree.IElementType

/** XAML is highlighted by the backend; the frontend lexer gives the whole text as one token. */
class XamlSyntaxHighlighter : SyntaxHighlighterBase() {
    override fun getHighlightingLexer(): Lexer = WholeTextLexer(XamlParserDefinition.XamlElementType)
    override fun getTokenHighlights(tokenType: IElementType?): Array<TextAttributesKey> = TextAttributesKey.EMPTY_ARRAY
}

class WholeTextLexer(private val type: IElementType) : LexerBase() {
    private var buffer: CharSequence = ""
    private var start = 0
    private var end = 0
    private var done = true

    override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
        this.buffer = buffer
        start = startOffset
        end = endOffset
        done = startOffset >= endOffset
    }

    override fun getState(): Int = 0
    override fun getTokenType(): IElementType? = if (done) null else type
    override fun getTokenStart(): Int = start
    override fun getTokenEnd(): Int = end
    override fun advance() { done = true; start = end }
    override fun getBufferSequence(): CharSequence = buffer
    override fun getBufferEnd(): Int = end
}
