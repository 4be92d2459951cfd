package org.sonar.plugins.objectscript.api.ast.tokens.references;

import org.sonar.plugins.objectscript.api.ast.tokens.ObjectScriptTokenType;

/**
 * Variables: LOCAL a local name, GLOBAL a global with its caret (^G, ^||P), INSTANCE i%Prop.
 */
public enum Variables
    implements ObjectScriptTokenType
{
    LOCAL, GLOBAL, INSTANCE;
}
