package org.sonar.plugins.objectscript.api.ast.tokens.literals;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Literals: STRING with its quotes, NUMBER, PATTERN the pattern after '?', and the
 * embedded blocks: SQL the whole &sql(...), HTML/JS the whole &html<...>/&js<...>, OPAQUE a brace
 * block kept as one token braces included (Storage, XData, Query, non-ObjectScript method bodies,
 * SqlComputeCode).
 */
public enum Literals
    implements TokenType
{
    STRING, NUMBER, PATTERN, SQL, HTML, JS, OPAQUE;

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
