package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements;

import static org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar.anyBut;

import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.AsClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.literals.Literals;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * The other class members. Their bodies (Query, XData, Storage) are opaque tokens; a Trigger's is
 * code.
 */
public enum MemberGrammar implements GrammarRuleKey {
  PARAMETER, INDEX, FOREIGNKEY, QUERY, XDATA, STORAGE, TRIGGER, PROJECTION;

  public static void define(LexerfulGrammarBuilder b) {
    b.rule(PARAMETER).is(ClassKeywords.PARAMETER, ClassElements.PARAMETER, tail(b));
    b.rule(INDEX).is(ClassKeywords.INDEX, ClassElements.INDEX, tail(b));
    b.rule(FOREIGNKEY).is(ClassKeywords.FOREIGNKEY, ClassElements.FOREIGNKEY, tail(b));
    b.rule(PROJECTION).is(ClassKeywords.PROJECTION, ClassElements.PROJECTION, tail(b));
    b.rule(QUERY).is(ClassKeywords.QUERY, ClassElements.QUERY, MethodGrammar.ARGUMENTS,
        b.optional(AsClassGrammar.ASCLASS), b.optional(ClassGrammar.MODIFIERS), body(b));
    b.rule(XDATA).is(ClassKeywords.XDATA, ClassElements.XDATA, b.optional(ClassGrammar.MODIFIERS), body(b));
    b.rule(STORAGE).is(ClassKeywords.STORAGE, ClassElements.STORAGE, b.optional(ClassGrammar.MODIFIERS), body(b));
    b.rule(TRIGGER).is(ClassKeywords.TRIGGER, ClassElements.TRIGGER, b.optional(ClassGrammar.MODIFIERS),
        MethodGrammar.METHOD_BODY);
  }

  /** What follows a simple member's name: its type, modifiers and other words, up to ';'. */
  static Object tail(LexerfulGrammarBuilder b) {
    return b.sequence(b.zeroOrMore(b.firstOf(AsClassGrammar.ASCLASS, ClassGrammar.MODIFIERS,
        anyBut(b, Symbols.SEMICOLON, Symbols.LBRACE, Symbols.RBRACE))), Symbols.SEMICOLON);
  }

  private static Object body(LexerfulGrammarBuilder b) {
    return b.firstOf(Literals.OPAQUE, b.bridge(Symbols.LBRACE, Symbols.RBRACE), Symbols.SEMICOLON);
  }
}
