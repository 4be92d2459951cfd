package org.sonar.plugins.objectscript.api.ast.tokens.operators;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Operators; PLUS, MINUS and NOT (the apostrophe) also as unary operators, '=' is always EQ.
 */
public enum BinaryOps
    implements TokenType
{
    PLUS("+"), MINUS("-"), MUL("*"), DIV("/"), INTDIV("\\"), MOD("#"), POW("**"), CONCAT("_"),
    EQ("="), LT("<"), GT(">"), LE("<="), GE(">="), NE("'="), NLT("'<"), NGT("'>"), CONTAINS("["),
    FOLLOWS("]"), SORTSAFTER("]]"), NCONTAINS("'["), NFOLLOWS("']"), NSORTSAFTER("']]"),
    PATTERN("?"), NPATTERN("'?"), AND("&"), ANDAND("&&"), OR("!"), OROR("||"), NAND("'&"),
    NOR("'!"), NOT("'");

    private final String value;

    BinaryOps(final String value) { this.value = value; }

    @Override public String getName() { return name(); }
    @Override public String getValue() { return value; }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
