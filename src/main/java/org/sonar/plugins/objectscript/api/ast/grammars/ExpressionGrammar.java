package org.sonar.plugins.objectscript.api.ast.grammars;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum ExpressionGrammar implements GrammarRuleKey {
  EXPRESSION, OPERAND, PATTERN, POSTCONDITION, EXPRESSION_LIST,
}
