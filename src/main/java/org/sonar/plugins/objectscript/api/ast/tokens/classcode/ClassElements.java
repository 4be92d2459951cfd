package org.sonar.plugins.objectscript.api.ast.tokens.classcode;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Names declared by a class file: the class's own name (one dotted token) and its members' names.
 */
public enum ClassElements
    implements TokenType
{
    CLASS, METHOD, CLASSMETHOD, PROPERTY, RELATIONSHIP, PARAMETER, INDEX, FOREIGNKEY,
    QUERY, XDATA, STORAGE, TRIGGER, PROJECTION;

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
