package org.sonar.plugins.objectscript.api.ast.grammars;

import org.sonar.sslr.grammar.GrammarRuleKey;

/**
 * Flat expressions: unary operators, operand, then (binary operator, operand)*. ARGS is the
 * argument list of a $function or a macro.
 */
public enum ExpressionGrammar implements GrammarRuleKey {
  EXPRESSION, OPERAND, POSTCONDITION, ARGS, ARG
}
