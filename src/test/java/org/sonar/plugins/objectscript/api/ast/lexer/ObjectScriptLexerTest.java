/*
 * Checks that ObjectScriptLexer types tokens by where the text stands rather than by the text
 * alone, and that it rejects a character it has no rule for. The first test lexes one class
 * source, compares the name of every token type in order, and then spot-checks single tokens by
 * index. The second test drives the lexer into an error and inspects the message of the root
 * cause.
 */
package org.sonar.plugins.objectscript.api.ast.lexer;

import com.sonar.sslr.api.Token;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.sonar.plugins.objectscript.api.ast.tokens.functions.SpecialVariables;
import org.sonar.plugins.objectscript.api.ast.tokens.keywords.HashKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ObjectScriptLexerTest
{
    @Test
    public void typesTokensByTheirPlace()
    {
        // Comments after // and ; and the /// doc line produce no tokens, and the set after _ on
        // the last line lexes as LOCAL rather than as the command.
        final List<Token> tokens = ObjectScriptLexer.create().lex("Import Demo.Util\n"
            + "/// doc\nClass Demo.A Extends (%Persistent, B) [ PropertyClass = Demo.PC ]\n{\n"
            + "Relationship R As Demo.C [ Inverse = X ];\n"
            + "Method M(a As %String, ByRef b) As %Integer\n{\n"
            + "    set x = ##class(Demo.B).N(\"s\", 1.5, .x, $job, $this, $case(a, 1:2), ..P, +a, x,"
            + " $$$M, (a < b)), y = x.P.Q  // note\n"
            + "    do ..S(..#K), x.M() ; note\n"
            + "    quit:a $p(a, \",\") _ set\n}\n}\n");
        assertEquals("IMPORT PACKAGE CLASS CLASS EXTENDS LPAREN CLASS COMMA CLASS RPAREN LBRACKET "
            + "PROPERTYCLASS EQ CLASS RBRACKET LBRACE RELATIONSHIP RELATIONSHIP AS CLASS LBRACKET MODIFIER EQ "
            + "VALUE RBRACKET SEMICOLON METHOD METHOD LPAREN LOCAL AS CLASS COMMA BYREF LOCAL RPAREN AS CLASS "
            + "LBRACE SET LOCAL EQ CLASS LPAREN CLASS RPAREN DOT METHOD LPAREN STRING COMMA NUMBER COMMA "
            + "PASS_BY_REF LOCAL COMMA JOB COMMA THIS COMMA CASE LPAREN LOCAL COMMA NUMBER COLON NUMBER RPAREN "
            + "COMMA SELF SELF_PROPERTY COMMA PLUS LOCAL COMMA LOCAL COMMA MACRO_REF COMMA LPAREN LOCAL LT LOCAL "
            + "RPAREN RPAREN COMMA LOCAL EQ LOCAL DOT PROPERTY DOT PROPERTY DO SELF SELF_METHOD LPAREN SELF HASH "
            + "SELF_PARAMETER RPAREN COMMA LOCAL DOT METHOD LPAREN RPAREN QUIT COLON LOCAL PIECE LPAREN LOCAL "
            + "COMMA STRING RPAREN CONCAT LOCAL RBRACE RBRACE EOF",
            tokens.stream().map(t -> t.getType().getName()).collect(Collectors.joining(" ")));
        // Index 3 follows IMPORT, the package and the Class keyword; the column is 6 because it is
        // counted from 0 after "Class ".
        final Token name = tokens.get(3);
        assertEquals("Demo.A", name.getValue());
        assertEquals(3, name.getLine());
        assertEquals(6, name.getColumn());
        // ##class at index 42 and the class name Demo.B at index 44 both print as CLASS, so
        // assertSame tells apart the two distinct types.
        assertSame(HashKeywords.CLASS, tokens.get(42).getType());
        assertEquals("##class", tokens.get(42).getValue());
        assertSame(References.CLASS, tokens.get(44).getType());
        assertSame(SpecialVariables.THIS, tokens.get(58).getType());
        // Counting back from EOF, index size-11 is the PIECE token.
        assertEquals("$p", tokens.get(tokens.size() - 11).getValue());
    }

    @Test
    public void failsOnACharacterItCannotTake()
    {
        try {
            ObjectScriptLexer.create().lex("ROUTINE R\n    set x = 1 ~ 2\n");
            // fail() throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch below.
            fail();
        } catch (RuntimeException e) {
            // The lexer error may arrive wrapped, so the loop walks to the innermost cause.
            Throwable cause = e;
            while (cause.getCause() != null)
                cause = cause.getCause();
            assertTrue(cause.getMessage(), cause.getMessage().endsWith("line 2, column 15: unexpected character '~'"));
        }
    }
}
