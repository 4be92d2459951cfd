package org.sonar.plugins.objectscript.api.ast.tokens.classcode;

import org.sonar.plugins.objectscript.api.ast.tokens.ObjectScriptTokenType;

/**
 * Names declared by a class file: the class's own name (one dotted token) and its members' names.
 */
public enum ClassElements
    implements ObjectScriptTokenType
{
    CLASS, METHOD, CLASSMETHOD, PROPERTY, RELATIONSHIP, PARAMETER, INDEX, FOREIGNKEY,
    QUERY, XDATA, STORAGE, TRIGGER, PROJECTION;
}
