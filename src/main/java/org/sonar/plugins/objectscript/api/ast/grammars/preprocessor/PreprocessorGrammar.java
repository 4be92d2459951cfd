package org.sonar.plugins.objectscript.api.ast.grammars.preprocessor;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum PreprocessorGrammar implements GrammarRuleKey {
  DIM, DIM_VARS, DIRECTIVE,
}
