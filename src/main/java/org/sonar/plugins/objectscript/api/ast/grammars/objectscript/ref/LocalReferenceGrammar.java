package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref;

import org.sonar.sslr.grammar.GrammarRuleKey;

/**
 * References: LOCAL_SINGLE a local (with subscripts), $this or a $variable before a '.', then
 * members; SELF_REFERENCE '..Member'; GLOBAL '^G(...)' or 'i%Prop'; INDIRECTION '@x'; MACRO
 * '$$$Name(...)'; EXTRINSIC '$$' and a ROUTINE_CALL 'label^routine(...)'. MEMBER ('.M(...)',
 * '.P', '.#P') is skipped: members are direct children.
 */
public enum LocalReferenceGrammar implements GrammarRuleKey {
  LOCAL_SINGLE, SUBSCRIPTS, MEMBER, SELF_REFERENCE, GLOBAL, INDIRECTION, MACRO, EXTRINSIC, ROUTINE_CALL
}
