package org.sonar.plugins.objectscript.api.ast.grammars.objectscript;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum CosFunctionsGrammar implements GrammarRuleKey {
  FN_ORDER, FN_QUERY, FN_DATA, FN_EXTRACT, FN_PROPERTY, FN_LIST, FN_PIECE, FN_CASE, FN_OTHER, FN_CALL,
}
