package org.sonar.plugins.objectscript.api.ast.grammars.arguments;

import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * The (...) after a method name: '(', arguments and commas (an omitted argument leaves two
 * commas side by side), ')'.
 */
public enum MethodCallArgumentsGrammar implements GrammarRuleKey {
  METHOD_CALL_ARGUMENTS, METHOD_CALL_ARGUMENT;

  public static void define(LexerfulGrammarBuilder b) {
    b.rule(METHOD_CALL_ARGUMENTS).is(Symbols.LPAREN, b.optional(METHOD_CALL_ARGUMENT),
        b.zeroOrMore(Symbols.COMMA, b.optional(METHOD_CALL_ARGUMENT)), Symbols.RPAREN);
    b.rule(METHOD_CALL_ARGUMENT).is(b.firstOf(
        b.sequence(Symbols.PASS_BY_REF, ExpressionGrammar.OPERAND),
        b.sequence(ExpressionGrammar.EXPRESSION, b.optional(Symbols.ELLIPSIS))));
  }
}
