package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref;

import org.sonar.sslr.grammar.GrammarRuleKey;

/**
 * '##class(Name)' then its members, all direct children.
 */
public enum HashReferenceGrammar implements GrammarRuleKey {
  CLASS
}
