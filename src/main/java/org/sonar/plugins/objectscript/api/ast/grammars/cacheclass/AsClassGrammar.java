package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum AsClassGrammar implements GrammarRuleKey {
  ASCLASS, TYPE_PARAMETERS,
}
