package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum PropertyGrammar implements GrammarRuleKey {
  PROPERTY, RELATIONSHIP,
}
