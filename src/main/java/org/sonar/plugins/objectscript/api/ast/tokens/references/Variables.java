package org.sonar.plugins.objectscript.api.ast.tokens.references;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Variables: LOCAL a local name, GLOBAL a global with its caret (^G, ^||P), INSTANCE i%Prop.
 */
public enum Variables
    implements TokenType
{
    LOCAL, GLOBAL, INSTANCE;

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
