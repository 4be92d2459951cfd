package org.sonar.plugins.objectscript.api.ast.tokens;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * The token types' common members: the name is the enum constant's, so is the value unless the
 * constant has a text of its own; no token is skipped from the AST.
 */
public interface ObjectScriptTokenType
    extends TokenType
{
    String name();

    @Override
    default String getName()
    {
        return name();
    }

    @Override
    default String getValue()
    {
        return name();
    }

    @Override
    default boolean hasToBeSkippedFromAst(final AstNode node)
    {
        return false;
    }
}
