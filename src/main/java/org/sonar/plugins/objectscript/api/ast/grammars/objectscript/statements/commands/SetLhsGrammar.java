package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum SetLhsGrammar implements GrammarRuleKey {
  SET_LHS_ARG,
}
