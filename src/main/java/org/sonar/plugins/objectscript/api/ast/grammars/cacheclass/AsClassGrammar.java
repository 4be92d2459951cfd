package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass;

import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * A declared type: 'As [list Of | array Of] Class [(PARAM = value, ...)]'.
 */
public enum AsClassGrammar implements GrammarRuleKey {
  ASCLASS, TYPE_PARAMETERS;

  public static void define(LexerfulGrammarBuilder b) {
    b.rule(ASCLASS).is(ClassKeywords.AS, b.optional(b.firstOf(ClassKeywords.LIST, ClassKeywords.ARRAY),
        ClassKeywords.OF), References.CLASS, b.optional(TYPE_PARAMETERS));
    b.rule(TYPE_PARAMETERS).is(b.bridge(Symbols.LPAREN, Symbols.RPAREN));
  }
}
