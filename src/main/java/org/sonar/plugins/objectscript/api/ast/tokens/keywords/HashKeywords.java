package org.sonar.plugins.objectscript.api.ast.tokens.keywords;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * The '##' keywords: CLASS is '##class' (not References.CLASS), SUPER '##super'.
 */
public enum HashKeywords
    implements TokenType
{
    CLASS("##class"), SUPER("##super");

    private final String value;

    HashKeywords(final String value) { this.value = value; }

    @Override public String getName() { return name(); }
    @Override public String getValue() { return value; }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
