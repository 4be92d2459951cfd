package org.sonar.plugins.objectscript.api.ast.grammars.arguments;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum MethodCallArgumentsGrammar implements GrammarRuleKey {
  METHOD_CALL_ARGUMENTS, METHOD_CALL_ARGUMENT,
}
