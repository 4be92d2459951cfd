package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum HashReferenceGrammar implements GrammarRuleKey {
  CLASS,
}
