/*
 * Declaration order matters: the lexer treats each constant from PARAMETER through PROJECTION as a
 * member keyword, spelled as its name ignoring case.
 */
package org.sonar.plugins.objectscript.api.ast.tokens.classcode;

import org.sonar.plugins.objectscript.api.ast.tokens.ObjectScriptTokenType;

/**
 * Class-definition keywords (the keyword's text is the token's value).
 */
public enum ClassKeywords
    implements ObjectScriptTokenType
{
    IMPORT, INCLUDE, INCLUDEGENERATOR, CLASS, EXTENDS, PARAMETER, PROPERTY, RELATIONSHIP,
    INDEX, FOREIGNKEY, METHOD, CLASSMETHOD, CLIENTMETHOD, QUERY, XDATA, STORAGE, TRIGGER,
    PROJECTION, AS, LIST, ARRAY, OF, BYREF, OUTPUT, ON, REFERENCES;
}
