package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands;

import static org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar.SAME_LINE;
import static org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar.list;

import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.LocalReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.StatementsGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.commands.Commands;
import org.sonar.plugins.objectscript.api.ast.tokens.functions.SpecialVariables;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.BinaryOps;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.references.Variables;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * Commands: keyword, postcondition ':cond'?, then arguments on the same line. Commands without a
 * rule of their own are GENERIC_COMMAND.
 */
public enum CommandsGrammar implements GrammarRuleKey {
  COMMAND, SET_COMMAND, SET_COMMAND_ARGUMENT, NEW_COMMAND, MERGE_COMMAND, MERGE_LHS, IF_COMMAND, ELSEIF_BLOCK,
  ELSE_BLOCK, FOR_COMMAND, WHILE_COMMAND, DO_WHILE, TRY_CATCH, GENERIC_COMMAND;

  public static void define(LexerfulGrammarBuilder b) {
    Object expr = ExpressionGrammar.EXPRESSION;
    Object cond = b.optional(ExpressionGrammar.POSTCONDITION);
    Object block = StatementsGrammar.BLOCK;
    SetLhsGrammar.define(b);
    b.rule(COMMAND).is(b.firstOf(SET_COMMAND, NEW_COMMAND, MERGE_COMMAND, IF_COMMAND, FOR_COMMAND, WHILE_COMMAND,
        DO_WHILE, TRY_CATCH, GENERIC_COMMAND)).skip();
    b.rule(SET_COMMAND).is(Commands.SET, cond, SAME_LINE, list(b, SET_COMMAND_ARGUMENT));
    b.rule(SET_COMMAND_ARGUMENT).is(b.firstOf(
        b.sequence(Symbols.LPAREN, list(b, SetLhsGrammar.SET_LHS_ARG), Symbols.RPAREN),
        SetLhsGrammar.SET_LHS_ARG), BinaryOps.EQ, expr);
    b.rule(NEW_COMMAND).is(Commands.NEW, cond, b.optional(SAME_LINE, list(b, b.firstOf(Variables.LOCAL,
        SpecialVariables.class, b.sequence(Symbols.LPAREN, list(b, Variables.LOCAL), Symbols.RPAREN)))));
    b.rule(MERGE_COMMAND).is(Commands.MERGE, cond, SAME_LINE, list(b, b.sequence(MERGE_LHS, BinaryOps.EQ, expr)));
    b.rule(MERGE_LHS).is(SetLhsGrammar.TARGET);
    b.rule(IF_COMMAND).is(Commands.IF, b.optional(SAME_LINE, list(b, expr)),
        b.optional(block, b.zeroOrMore(ELSEIF_BLOCK), b.optional(ELSE_BLOCK)));
    b.rule(ELSEIF_BLOCK).is(Commands.ELSEIF, list(b, expr), block);
    b.rule(ELSE_BLOCK).is(Commands.ELSE, block);
    b.rule(FOR_COMMAND).is(Commands.FOR, b.optional(SAME_LINE, list(b, b.sequence(SetLhsGrammar.TARGET, BinaryOps.EQ,
        list(b, b.sequence(expr, b.zeroOrMore(Symbols.COLON, expr)))))), b.optional(block));
    b.rule(WHILE_COMMAND).is(Commands.WHILE, cond, list(b, expr), block);
    b.rule(DO_WHILE).is(Commands.DO, cond, block, Commands.WHILE, list(b, expr));
    b.rule(TRY_CATCH).is(Commands.TRY, block, Commands.CATCH, b.optional(b.firstOf(LocalReferenceGrammar.LOCAL_SINGLE,
        b.sequence(Symbols.LPAREN, Variables.LOCAL, Symbols.RPAREN))), block);
    Object part = b.firstOf(expr, b.bridge(Symbols.LPAREN, Symbols.RPAREN));
    Object argument = b.sequence(b.firstOf(LocalReferenceGrammar.ROUTINE_CALL,
        b.oneOrMore(Symbols.FORMAT, b.optional(b.adjacent(expr))), part), b.zeroOrMore(Symbols.COLON, b.optional(part)));
    b.rule(GENERIC_COMMAND).is(Commands.class, cond, b.optional(SAME_LINE, list(b, argument)));
  }
}
