package org.sonar.plugins.objectscript.api.ast.tokens.references;

import org.sonar.plugins.objectscript.api.ast.tokens.ObjectScriptTokenType;

/**
 * References to classes and their members; SELF_* follow '..'; LABEL and ROUTINE in
 * do/goto/job/$$ calls (label^routine).
 */
public enum References
    implements ObjectScriptTokenType
{
    CLASS, PACKAGE, METHOD, PROPERTY, PARAMETER, SELF_METHOD, SELF_PROPERTY, SELF_PARAMETER,
    LABEL, ROUTINE;
}
