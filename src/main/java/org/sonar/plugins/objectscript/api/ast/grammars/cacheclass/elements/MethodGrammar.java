package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum MethodGrammar implements GrammarRuleKey {
  METHOD, CLASSMETHOD, METHOD_DECLARATION, CLASSMETHOD_DECLARATION, ARGUMENTS, ARGUMENT, METHOD_BODY,
}
