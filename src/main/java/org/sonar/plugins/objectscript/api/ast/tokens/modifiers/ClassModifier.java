package org.sonar.plugins.objectscript.api.ast.tokens.modifiers;

import org.sonar.plugins.objectscript.api.ast.tokens.ObjectScriptTokenType;

/**
 * Entries of a [ ... ] modifier list: PROPERTYCLASS, LANGUAGE, CODEMODE; every other name is
 * MODIFIER; NOT before a name; VALUE a bare word after '=' (class names after PropertyClass are
 * References.CLASS; strings and numbers are literals).
 */
public enum ClassModifier
    implements ObjectScriptTokenType
{
    PROPERTYCLASS, LANGUAGE, CODEMODE, MODIFIER, NOT, VALUE;
}
