package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref;

import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.arguments.MethodCallArgumentsGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.functions.SpecialVariables;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.preprocessor.Preprocessor;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.ast.tokens.references.Variables;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * Variables and the other references: LOCAL_SINGLE a local or a $variable with its subscripts
 * and members, SELF_REFERENCE '..Member', GLOBAL '^G(...)' or 'i%Prop', INDIRECTION '@x',
 * MACRO '$$$Name(...)', EXTRINSIC '$$label^routine(...)'. MEMBER ('.M(...)', '.P', '.#P') is
 * skipped, so members are direct children of the reference.
 */
public enum LocalReferenceGrammar implements GrammarRuleKey {
  LOCAL_SINGLE, SUBSCRIPTS, MEMBER, SELF_REFERENCE, GLOBAL, INDIRECTION, MACRO, EXTRINSIC, ROUTINE_CALL;

  public static void define(LexerfulGrammarBuilder b) {
    Object args = MethodCallArgumentsGrammar.METHOD_CALL_ARGUMENTS;
    b.rule(LOCAL_SINGLE).is(b.firstOf(b.sequence(Variables.LOCAL, b.optional(SUBSCRIPTS)), SpecialVariables.class),
        b.zeroOrMore(MEMBER));
    b.rule(SUBSCRIPTS).is(b.adjacent(Symbols.LPAREN), b.optional(ExpressionGrammar.EXPRESSION),
        b.zeroOrMore(Symbols.COMMA, b.optional(ExpressionGrammar.EXPRESSION)), Symbols.RPAREN);
    b.rule(MEMBER).is(Symbols.DOT, b.firstOf(
        b.sequence(References.METHOD, b.optional(args)),
        References.PROPERTY,
        b.sequence(Symbols.HASH, References.PARAMETER))).skip();
    b.rule(SELF_REFERENCE).is(Symbols.SELF, b.firstOf(
        b.sequence(References.SELF_METHOD, b.optional(args)),
        References.SELF_PROPERTY,
        b.sequence(Symbols.HASH, References.SELF_PARAMETER)), b.zeroOrMore(MEMBER));
    b.rule(GLOBAL).is(b.firstOf(Variables.GLOBAL, Variables.INSTANCE), b.optional(SUBSCRIPTS));
    b.rule(INDIRECTION).is(Symbols.AT, ExpressionGrammar.OPERAND, b.optional(b.adjacent(Symbols.AT), SUBSCRIPTS));
    b.rule(MACRO).is(Preprocessor.MACRO_REF, b.optional(b.adjacent(ExpressionGrammar.ARGS)));
    b.rule(EXTRINSIC).is(Symbols.EXTRINSIC, ROUTINE_CALL);
    b.rule(ROUTINE_CALL).is(b.firstOf(
        b.sequence(References.LABEL, b.optional(Symbols.CARET, References.ROUTINE)),
        b.sequence(Symbols.CARET, References.ROUTINE)), b.optional(args));
  }
}
