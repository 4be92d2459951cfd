package org.sonar.plugins.objectscript.api.ast.grammars.preprocessor;

import org.sonar.sslr.grammar.GrammarRuleKey;

/**
 * '#dim a, b As Type = value' (DIM_VARS starts at the first name) and the other directive lines.
 */
public enum PreprocessorGrammar implements GrammarRuleKey {
  DIM, DIM_VARS, DIRECTIVE
}
