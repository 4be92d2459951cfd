package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum LocalReferenceGrammar implements GrammarRuleKey {
  LOCAL_SINGLE, SUBSCRIPTS, MEMBER, SELF_REFERENCE, GLOBAL, INDIRECTION, MACRO, EXTRINSIC,
}
