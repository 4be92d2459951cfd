package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands;

import org.sonar.sslr.grammar.GrammarRuleKey;

/**
 * A SET target; TARGET (skipped) is what SET, MERGE and FOR assign to.
 */
public enum SetLhsGrammar implements GrammarRuleKey {
  SET_LHS_ARG, TARGET
}
