package org.sonar.plugins.objectscript.api.ast.grammars;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum ObjectScriptGrammar implements GrammarRuleKey {
  FILE, ROUTINE, ROUTINE_HEADER, LABEL, LABEL_FORMALS,
}
