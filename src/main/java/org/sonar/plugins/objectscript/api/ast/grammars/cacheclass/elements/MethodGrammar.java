package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements;

import org.sonar.sslr.grammar.GrammarRuleKey;

/**
 * A method: its declaration, then its body (statements, an expression, or an opaque block).
 */
public enum MethodGrammar implements GrammarRuleKey {
  METHOD, CLASSMETHOD, METHOD_DECLARATION, CLASSMETHOD_DECLARATION, ARGUMENTS, ARGUMENT, METHOD_BODY
}
