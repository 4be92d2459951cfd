package org.sonar.plugins.objectscript.api.ast.tokens.classcode;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Class-definition keywords (the keyword's text is the token's value).
 */
public enum ClassKeywords
    implements TokenType
{
    IMPORT, INCLUDE, INCLUDEGENERATOR, CLASS, EXTENDS, PARAMETER, PROPERTY, RELATIONSHIP,
    INDEX, FOREIGNKEY, METHOD, CLASSMETHOD, CLIENTMETHOD, QUERY, XDATA, STORAGE, TRIGGER,
    PROJECTION, AS, LIST, ARRAY, OF, BYREF, OUTPUT, ON, REFERENCES;

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
