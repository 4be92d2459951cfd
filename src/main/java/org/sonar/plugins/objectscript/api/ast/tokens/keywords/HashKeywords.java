package org.sonar.plugins.objectscript.api.ast.tokens.keywords;

import org.sonar.plugins.objectscript.api.ast.tokens.ObjectScriptTokenType;

/**
 * The '##' keywords: CLASS is '##class' (not References.CLASS), SUPER '##super'.
 */
public enum HashKeywords
    implements ObjectScriptTokenType
{
    CLASS("##class"), SUPER("##super");

    private final String value;

    HashKeywords(final String value) { this.value = value; }

    @Override public String getValue() { return value; }
}
