package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum MemberGrammar implements GrammarRuleKey {
  PARAMETER, INDEX, FOREIGNKEY, QUERY, XDATA, STORAGE, TRIGGER, PROJECTION,
}
