package org.sonar.plugins.objectscript.api.ast.tokens.routine;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Routines: the ROUTINE header keyword, NAME the routine's name, HEADER the header's [...],
 * LABEL a label at column 0, PUBLIC/PRIVATE after a label's formals.
 */
public enum RoutineElements
    implements TokenType
{
    ROUTINE, NAME, HEADER, LABEL, PUBLIC, PRIVATE;

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
