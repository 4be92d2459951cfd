package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass;

import org.sonar.sslr.grammar.GrammarRuleKey;

/**
 * A class file: Import/Include lines, then 'Class Name Extends ... [ ... ] { members }'.
 * CLASS_MODIFIERS is the class's own [ ... ], MODIFIERS a member's.
 */
public enum ClassGrammar implements GrammarRuleKey {
  CLASS, IMPORT, INCLUDE, EXTENDS_LIST, CLASS_MODIFIERS, MODIFIERS, MODIFIER, CLASS_MEMBER
}
