package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands;

import org.sonar.sslr.grammar.GrammarRuleKey;

public enum CommandsGrammar implements GrammarRuleKey {
  COMMAND, SET_COMMAND, SET_COMMAND_ARGUMENT, NEW_COMMAND, MERGE_COMMAND, MERGE_LHS, DO_COMMAND, DO_ARGUMENT, WRITE_COMMAND, IF_COMMAND, ELSEIF_BLOCK, ELSE_BLOCK, FOR_COMMAND, WHILE_COMMAND, DO_WHILE, TRY_CATCH, KILL_COMMAND, QUIT_COMMAND, GOTO_COMMAND, JOB_COMMAND, LOCK_COMMAND, READ_COMMAND, GENERIC_COMMAND,
}
