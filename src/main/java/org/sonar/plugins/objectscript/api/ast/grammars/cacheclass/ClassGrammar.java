package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum ClassGrammar implements GrammarRuleKey {
  CLASS, IMPORT, INCLUDE, EXTENDS_LIST, CLASS_MODIFIERS, MODIFIERS, MODIFIER, CLASS_MEMBER, OPAQUE_BLOCK,
}
