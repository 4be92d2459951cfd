package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass;

import static org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar.anyBut;
import static org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar.list;

import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MemberGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.PropertyGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.modifiers.ClassModifier;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.BinaryOps;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.preprocessor.Preprocessor;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * A class file: Import/Include lines, then 'Class Name Extends ... [ ... ] { members }'.
 * CLASS_MODIFIERS is the class's own [ ... ], MODIFIERS a member's.
 */
public enum ClassGrammar implements GrammarRuleKey {
  CLASS, IMPORT, INCLUDE, EXTENDS_LIST, CLASS_MODIFIERS, MODIFIERS, MODIFIER, CLASS_MEMBER;

  public static void define(LexerfulGrammarBuilder b) {
    b.rule(CLASS).is(b.zeroOrMore(b.firstOf(IMPORT, INCLUDE)), ClassKeywords.CLASS, ClassElements.CLASS,
        b.optional(EXTENDS_LIST), b.optional(CLASS_MODIFIERS), Symbols.LBRACE, b.zeroOrMore(CLASS_MEMBER),
        Symbols.RBRACE);
    b.rule(IMPORT).is(ClassKeywords.IMPORT, oneOrList(b, References.PACKAGE));
    b.rule(INCLUDE).is(b.firstOf(ClassKeywords.INCLUDE, ClassKeywords.INCLUDEGENERATOR),
        oneOrList(b, Preprocessor.INCLUDE_FILE));
    b.rule(EXTENDS_LIST).is(ClassKeywords.EXTENDS, oneOrList(b, References.CLASS));
    b.rule(CLASS_MODIFIERS).is(modifierList(b));
    b.rule(MODIFIERS).is(modifierList(b));
    Object value = anyBut(b, Symbols.COMMA, Symbols.RBRACKET, Symbols.LPAREN, Symbols.RPAREN);
    b.rule(MODIFIER).is(b.optional(ClassModifier.NOT),
        b.firstOf(ClassModifier.PROPERTYCLASS, ClassModifier.LANGUAGE, ClassModifier.CODEMODE, ClassModifier.MODIFIER),
        b.optional(BinaryOps.EQ, b.firstOf(
            b.sequence(Symbols.LPAREN, b.optional(list(b, b.oneOrMore(value))), Symbols.RPAREN),
            b.oneOrMore(value))));
    b.rule(CLASS_MEMBER).is(b.firstOf(MethodGrammar.METHOD, MethodGrammar.CLASSMETHOD, PropertyGrammar.PROPERTY,
        PropertyGrammar.RELATIONSHIP, MemberGrammar.PARAMETER, MemberGrammar.INDEX, MemberGrammar.FOREIGNKEY,
        MemberGrammar.QUERY, MemberGrammar.XDATA, MemberGrammar.STORAGE, MemberGrammar.TRIGGER,
        MemberGrammar.PROJECTION)).skip();
  }

  private static Object modifierList(LexerfulGrammarBuilder b) {
    return b.sequence(Symbols.LBRACKET, b.optional(list(b, MODIFIER)), Symbols.RBRACKET);
  }

  /** {@code x} or {@code (x, y, ...)}. */
  public static Object oneOrList(LexerfulGrammarBuilder b, Object e) {
    return b.firstOf(b.sequence(Symbols.LPAREN, list(b, e), Symbols.RPAREN), e);
  }
}
