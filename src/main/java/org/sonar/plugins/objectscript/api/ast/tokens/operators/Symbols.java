package org.sonar.plugins.objectscript.api.ast.tokens.operators;

import org.sonar.plugins.objectscript.api.ast.tokens.ObjectScriptTokenType;

/**
 * Punctuation. SELF is '..' (its member follows as the next token), PASS_BY_REF the '.' before
 * a by-reference argument, HASH the '#' of '.#'/'..#', EXTRINSIC the '$$' of '$$label^routine',
 * FORMAT a write/read format item ('!', '#', '?', '*' before its operand), END the '*' of $extract(s, *)
 */
public enum Symbols
    implements ObjectScriptTokenType
{
    DOT("."), SELF(".."), ELLIPSIS("..."), PASS_BY_REF("."), COMMA(","), COLON(":"), SEMICOLON(";"),
    LPAREN("("), RPAREN(")"), LBRACE("{"), RBRACE("}"), LBRACKET("["), RBRACKET("]"), HASH("#"),
    AT("@"), CARET("^"), EXTRINSIC("$$"), FORMAT("!"), END("*");

    private final String value;

    Symbols(final String value) { this.value = value; }

    @Override public String getValue() { return value; }
}
