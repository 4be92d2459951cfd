package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum StatementsGrammar implements GrammarRuleKey {
  STATEMENT, STATEMENTS, BLOCK,
}
