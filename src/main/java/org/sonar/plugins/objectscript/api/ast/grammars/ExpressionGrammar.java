package org.sonar.plugins.objectscript.api.ast.grammars;

import org.sonar.plugins.objectscript.api.ast.grammars.arguments.MethodCallArgumentsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.CosFunctionsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.LocalReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.keywords.HashKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.literals.Literals;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.BinaryOps;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * Expressions, flat as ObjectScript evaluates them left to right: unary operators, operand, then
 * (binary operator, operand)*. ARGS is the argument list of a $function or a macro.
 */
public enum ExpressionGrammar implements GrammarRuleKey {
  EXPRESSION, OPERAND, POSTCONDITION, ARGS, ARG;

  public static void define(LexerfulGrammarBuilder b) {
    Object unary = b.firstOf(BinaryOps.PLUS, BinaryOps.MINUS, BinaryOps.NOT);
    b.rule(EXPRESSION).is(b.zeroOrMore(unary), OPERAND,
        b.zeroOrMore(b.nextNot(BinaryOps.NOT), BinaryOps.class, b.zeroOrMore(unary), OPERAND));
    b.rule(OPERAND).is(b.firstOf(
        Literals.STRING, Literals.NUMBER, Literals.PATTERN, Literals.SQL, Literals.HTML, Literals.JS,
        b.sequence(Symbols.LPAREN, EXPRESSION, Symbols.RPAREN),
        HashReferenceGrammar.CLASS,
        LocalReferenceGrammar.SELF_REFERENCE,
        CosFunctionsGrammar.FN_CALL,
        LocalReferenceGrammar.LOCAL_SINGLE,
        LocalReferenceGrammar.GLOBAL,
        LocalReferenceGrammar.INDIRECTION,
        LocalReferenceGrammar.MACRO,
        LocalReferenceGrammar.EXTRINSIC,
        b.sequence(HashKeywords.SUPER, MethodCallArgumentsGrammar.METHOD_CALL_ARGUMENTS),
        b.bridge(Symbols.LBRACE, Symbols.RBRACE),
        b.bridge(Symbols.LBRACKET, Symbols.RBRACKET))).skip();
    b.rule(POSTCONDITION).is(b.adjacent(Symbols.COLON), EXPRESSION);
    b.rule(ARGS).is(b.firstOf(
        b.sequence(Symbols.LPAREN, b.optional(ARG), b.zeroOrMore(Symbols.COMMA, b.optional(ARG)), Symbols.RPAREN),
        b.bridge(Symbols.LPAREN, Symbols.RPAREN))).skip();
    b.rule(ARG).is(b.firstOf(
        b.sequence(Symbols.PASS_BY_REF, OPERAND),
        b.sequence(b.optional(EXPRESSION), Symbols.COLON, EXPRESSION),
        b.sequence(EXPRESSION, b.optional(Symbols.ELLIPSIS)))).skip();
  }
}
