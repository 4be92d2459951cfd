package org.sonar.plugins.objectscript.api.ast.tokens.routine;

import org.sonar.plugins.objectscript.api.ast.tokens.ObjectScriptTokenType;

/**
 * Routines: the ROUTINE header keyword, NAME the routine's name, HEADER the header's [...],
 * LABEL a label at column 0, PUBLIC/PRIVATE after a label's formals.
 */
public enum RoutineElements
    implements ObjectScriptTokenType
{
    ROUTINE, NAME, HEADER, LABEL, PUBLIC, PRIVATE;
}
