package org.sonar.plugins.objectscript.api.ast.tokens.preprocessor;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.TokenType;

/**
 * Preprocessor: directive keywords (#dim is DIM), MACRO_REF a whole $$$Name, MACRO the name a
 * #define/#def1arg/#undef/#ifdef declares, MACRO_BODY the rest of a #define line, INCLUDE_FILE the
 * name after #include/Include.
 */
public enum Preprocessor
    implements TokenType
{
    DIM, DEFINE, DEF1ARG, UNDEF, IF, IFDEF, IFNDEF, ELSEIF, ELSE, ENDIF, INCLUDE, IMPORT,
    MACRO_REF, MACRO, MACRO_BODY, INCLUDE_FILE;

    @Override public String getName() { return name(); }
    @Override public String getValue() { return name(); }
    @Override public boolean hasToBeSkippedFromAst(final AstNode node) { return false; }
}
