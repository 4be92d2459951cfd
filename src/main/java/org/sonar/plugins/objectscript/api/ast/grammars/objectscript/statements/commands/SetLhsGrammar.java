package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands;

import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.CosFunctionsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.LocalReferenceGrammar;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * A SET target; TARGET (skipped) is what SET, MERGE and FOR assign to.
 */
public enum SetLhsGrammar implements GrammarRuleKey {
  SET_LHS_ARG, TARGET;

  public static void define(LexerfulGrammarBuilder b) {
    b.rule(SET_LHS_ARG).is(TARGET);
    b.rule(TARGET).is(b.firstOf(CosFunctionsGrammar.FN_PIECE, CosFunctionsGrammar.FN_EXTRACT,
        CosFunctionsGrammar.FN_LIST, CosFunctionsGrammar.FN_PROPERTY, LocalReferenceGrammar.SELF_REFERENCE,
        HashReferenceGrammar.CLASS, LocalReferenceGrammar.LOCAL_SINGLE, LocalReferenceGrammar.GLOBAL,
        LocalReferenceGrammar.INDIRECTION, LocalReferenceGrammar.MACRO)).skip();
  }
}
