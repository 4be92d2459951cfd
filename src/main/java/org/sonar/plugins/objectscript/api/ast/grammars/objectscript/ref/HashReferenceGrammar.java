package org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref;

import org.sonar.plugins.objectscript.api.ast.tokens.keywords.HashKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * '##class(Name)' then its members, all direct children.
 */
public enum HashReferenceGrammar implements GrammarRuleKey {
  CLASS;

  public static void define(LexerfulGrammarBuilder b) {
    b.rule(CLASS).is(HashKeywords.CLASS, Symbols.LPAREN, References.CLASS, Symbols.RPAREN,
        b.zeroOrMore(LocalReferenceGrammar.MEMBER));
  }
}
