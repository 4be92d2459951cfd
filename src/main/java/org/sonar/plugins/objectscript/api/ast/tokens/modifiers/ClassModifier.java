package org.sonar.plugins.objectscript.api.ast.tokens.modifiers;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Entries of a [ ... ] modifier list: PROPERTYCLASS, LANGUAGE, CODEMODE; every other name is
 * MODIFIER; NOT before a name; VALUE a bare word after '=' (class names after PropertyClass are
 * References.CLASS; strings and numbers are literals).
 */
public enum ClassModifier
    implements TokenType
{
    PROPERTYCLASS, LANGUAGE, CODEMODE, MODIFIER, NOT, VALUE;

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
