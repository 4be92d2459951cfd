package org.sonar.plugins.objectscript.api.ast.tokens.operators;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Punctuation. SELF is '..' (its member follows as the next token), PASS_BY_REF the '.' before
 * a by-reference argument, HASH the '#' of '.#'/'..#', EXTRINSIC the '$$' of '$$label^routine',
 * FORMAT a write/read format item ('!', '#', '?', '*' before its operand).
 */
public enum Symbols
    implements TokenType
{
    DOT("."), SELF(".."), ELLIPSIS("..."), PASS_BY_REF("."), COMMA(","), COLON(":"), SEMICOLON(";"),
    LPAREN("("), RPAREN(")"), LBRACE("{"), RBRACE("}"), LBRACKET("["), RBRACKET("]"), HASH("#"),
    AT("@"), CARET("^"), EXTRINSIC("$$"), FORMAT("!");

    private final String value;

    Symbols(final String value) { this.value = value; }

    @Override public String getName() { return name(); }
    @Override public String getValue() { return value; }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
