package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass;

import org.sonar.sslr.grammar.GrammarRuleKey;

/**
 * A declared type: 'As [list Of | array Of] Class [(PARAM = value, ...)]'.
 */
public enum AsClassGrammar implements GrammarRuleKey {
  ASCLASS, TYPE_PARAMETERS
}
