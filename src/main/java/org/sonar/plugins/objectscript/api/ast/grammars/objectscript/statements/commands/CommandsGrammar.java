package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands;

import org.sonar.sslr.grammar.GrammarRuleKey;

/**
 * Commands; COMMAND (skipped) is any of them, GENERIC_COMMAND one without a rule of its own.
 */
public enum CommandsGrammar implements GrammarRuleKey {
  COMMAND, SET_COMMAND, SET_COMMAND_ARGUMENT, NEW_COMMAND, MERGE_COMMAND, MERGE_LHS, IF_COMMAND, ELSEIF_BLOCK, ELSE_BLOCK, FOR_COMMAND, WHILE_COMMAND, DO_WHILE, TRY_CATCH, GENERIC_COMMAND
}
