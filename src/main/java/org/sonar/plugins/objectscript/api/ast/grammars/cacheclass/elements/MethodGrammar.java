package org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements;

import static org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar.anyBut;
import static org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar.list;

import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.AsClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.StatementsGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.literals.Literals;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.BinaryOps;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;

/**
 * Methods: the declaration (keyword, name, ARGUMENTS, return type, modifiers), then the body:
 * statements, one expression (CodeMode = expression) or an opaque block (another language).
 */
public enum MethodGrammar implements GrammarRuleKey {
  METHOD, CLASSMETHOD, METHOD_DECLARATION, CLASSMETHOD_DECLARATION, ARGUMENTS, ARGUMENT, METHOD_BODY;

  public static void define(LexerfulGrammarBuilder b) {
    b.rule(METHOD).is(METHOD_DECLARATION, METHOD_BODY);
    b.rule(CLASSMETHOD).is(CLASSMETHOD_DECLARATION, METHOD_BODY);
    b.rule(METHOD_DECLARATION).is(b.firstOf(ClassKeywords.METHOD, ClassKeywords.CLIENTMETHOD), ClassElements.METHOD,
        ARGUMENTS, b.optional(AsClassGrammar.ASCLASS), b.optional(ClassGrammar.MODIFIERS));
    b.rule(CLASSMETHOD_DECLARATION).is(ClassKeywords.CLASSMETHOD, ClassElements.CLASSMETHOD,
        ARGUMENTS, b.optional(AsClassGrammar.ASCLASS), b.optional(ClassGrammar.MODIFIERS));
    b.rule(ARGUMENTS).is(Symbols.LPAREN, b.optional(list(b, ARGUMENT)), Symbols.RPAREN);
    b.rule(ARGUMENT).is(b.optional(b.firstOf(ClassKeywords.BYREF, ClassKeywords.OUTPUT)),
        anyBut(b, Symbols.COMMA, Symbols.RPAREN), b.optional(Symbols.ELLIPSIS), b.optional(AsClassGrammar.ASCLASS),
        b.optional(BinaryOps.EQ, b.firstOf(
            b.sequence(ExpressionGrammar.EXPRESSION, b.next(b.firstOf(Symbols.COMMA, Symbols.RPAREN))),
            b.oneOrMore(anyBut(b, Symbols.COMMA, Symbols.RPAREN)))));
    b.rule(METHOD_BODY).is(b.firstOf(
        Literals.OPAQUE,
        StatementsGrammar.BLOCK,
        b.sequence(Symbols.LBRACE, ExpressionGrammar.EXPRESSION, Symbols.RBRACE)));
  }
}
