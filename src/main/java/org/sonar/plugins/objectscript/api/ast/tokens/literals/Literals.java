package org.sonar.plugins.objectscript.api.ast.tokens.literals;

import org.sonar.plugins.objectscript.api.ast.tokens.ObjectScriptTokenType;

/**
 * Literals: STRING with its quotes, NUMBER, PATTERN the pattern after '?', and the
 * embedded blocks: SQL the whole &sql(...), HTML/JS the whole &html<...>/&js<...>, OPAQUE a brace
 * block kept as one token braces included (Storage, XData, Query, non-ObjectScript method bodies,
 * SqlComputeCode).
 */
public enum Literals
    implements ObjectScriptTokenType
{
    STRING, NUMBER, PATTERN, SQL, HTML, JS, OPAQUE;
}
