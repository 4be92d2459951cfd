package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements;

import org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.LocalReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.CommandsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.preprocessor.PreprocessorGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.literals.Literals;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * Code: statements (commands, #dim, directives, labels, macros, embedded code) and { } blocks.
 */
public enum StatementsGrammar implements GrammarRuleKey {
  STATEMENT, STATEMENTS, BLOCK;

  public static void define(LexerfulGrammarBuilder b) {
    b.rule(STATEMENTS).is(b.zeroOrMore(STATEMENT));
    b.rule(STATEMENT).is(b.firstOf(CommandsGrammar.COMMAND, PreprocessorGrammar.DIM, PreprocessorGrammar.DIRECTIVE,
        ObjectScriptGrammar.LABEL, LocalReferenceGrammar.MACRO, Literals.SQL, Literals.HTML, Literals.JS, BLOCK)).skip();
    b.rule(BLOCK).is(Symbols.LBRACE, STATEMENTS, Symbols.RBRACE);
  }
}
