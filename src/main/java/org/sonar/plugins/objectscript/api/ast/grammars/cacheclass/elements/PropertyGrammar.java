package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements;


import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * 'Property Name As Type [ ... ];' and 'Relationship Name As Type [ ... ];'.
 */
public enum PropertyGrammar implements GrammarRuleKey {
  PROPERTY, RELATIONSHIP;

  public static void define(LexerfulGrammarBuilder b) {
    b.rule(PROPERTY).is(ClassKeywords.PROPERTY, ClassElements.PROPERTY, MemberGrammar.tail(b));
    b.rule(RELATIONSHIP).is(ClassKeywords.RELATIONSHIP, ClassElements.RELATIONSHIP, MemberGrammar.tail(b));
  }
}
