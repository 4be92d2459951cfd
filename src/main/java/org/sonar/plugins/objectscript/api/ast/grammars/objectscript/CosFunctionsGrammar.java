package org.sonar.plugins.objectscript.api.ast.grammars.objectscript;

import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.functions.CosFunctions;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * Calls of $functions: the CosFunctions token then its arguments; FN_CASE is $case and $select,
 * FN_OTHER every function without a rule of its own.
 */
public enum CosFunctionsGrammar implements GrammarRuleKey {
  FN_ORDER, FN_QUERY, FN_DATA, FN_EXTRACT, FN_PROPERTY, FN_LIST, FN_PIECE, FN_CASE, FN_OTHER, FN_CALL;

  public static void define(LexerfulGrammarBuilder b) {
    Object args = ExpressionGrammar.ARGS;
    b.rule(FN_ORDER).is(CosFunctions.ORDER, args);
    b.rule(FN_QUERY).is(CosFunctions.QUERY, args);
    b.rule(FN_DATA).is(CosFunctions.DATA, args);
    b.rule(FN_EXTRACT).is(CosFunctions.EXTRACT, args);
    b.rule(FN_PROPERTY).is(CosFunctions.PROPERTY, args);
    b.rule(FN_LIST).is(CosFunctions.LIST, args);
    b.rule(FN_PIECE).is(CosFunctions.PIECE, args);
    b.rule(FN_CASE).is(b.firstOf(CosFunctions.CASE, CosFunctions.SELECT), args);
    b.rule(FN_OTHER).is(CosFunctions.class, args);
    b.rule(FN_CALL).is(b.firstOf(FN_ORDER, FN_QUERY, FN_DATA, FN_EXTRACT, FN_PROPERTY, FN_LIST, FN_PIECE, FN_CASE,
        FN_OTHER)).skip();
  }
}
