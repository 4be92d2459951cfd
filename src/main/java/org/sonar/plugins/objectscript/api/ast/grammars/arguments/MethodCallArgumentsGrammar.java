package org.sonar.plugins.objectscript.api.ast.grammars.arguments;

import org.sonar.sslr.grammar.GrammarRuleKey;

/**
 * The (...) after a method name: '(', arguments and commas (an omitted argument leaves two
 * commas side by side), ')'.
 */
public enum MethodCallArgumentsGrammar implements GrammarRuleKey {
  METHOD_CALL_ARGUMENTS, METHOD_CALL_ARGUMENT
}
