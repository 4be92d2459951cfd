package org.sonar.plugins.objectscript.api.ast.grammars.preprocessor;

import static org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar.list;

import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.AsClassGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.BinaryOps;
import org.sonar.plugins.objectscript.api.ast.tokens.preprocessor.Preprocessor;
import org.sonar.plugins.objectscript.api.ast.tokens.references.Variables;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * '#dim a, b As Type = value' (DIM_VARS starts at the first name) and the other directive lines.
 */
public enum PreprocessorGrammar implements GrammarRuleKey {
  DIM, DIM_VARS, DIRECTIVE;

  public static void define(LexerfulGrammarBuilder b) {
    b.rule(DIM).is(Preprocessor.DIM, DIM_VARS);
    b.rule(DIM_VARS).is(list(b, Variables.LOCAL), b.optional(AsClassGrammar.ASCLASS),
        b.optional(BinaryOps.EQ, ExpressionGrammar.EXPRESSION));
    b.rule(DIRECTIVE).is(b.firstOf(Preprocessor.DEFINE, Preprocessor.DEF1ARG, Preprocessor.UNDEF, Preprocessor.IF,
        Preprocessor.IFDEF, Preprocessor.IFNDEF, Preprocessor.ELSEIF, Preprocessor.ELSE, Preprocessor.ENDIF,
        Preprocessor.INCLUDE, Preprocessor.IMPORT), b.tillNewLine());
  }
}
