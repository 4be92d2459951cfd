package org.sonar.plugins.objectscript.api.ast.tokens.references;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * References to classes and their members; SELF_* follow '..'; LABEL and ROUTINE in
 * do/goto/job/$$ calls (label^routine).
 */
public enum References
    implements TokenType
{
    CLASS, PACKAGE, METHOD, PROPERTY, PARAMETER, SELF_METHOD, SELF_PROPERTY, SELF_PARAMETER,
    LABEL, ROUTINE;

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
