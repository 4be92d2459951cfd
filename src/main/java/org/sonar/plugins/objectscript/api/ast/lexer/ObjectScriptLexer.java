/*
 * Builds a Grappa PEG grammar whose public rule `file` reads a whole class definition or routine,
 * and create() hands that rule to an SSLR lexer as its only channel. Rules are final fields
 * initialised in declaration order, so a rule that needs one declared further down reaches it
 * through lazy(), which defers the lookup. oneOf is ordered choice, so the order of alternatives
 * decides which token type wins. The helpers at the end wrap Grappa's sequence, firstOf and action
 * rules. The two flags are written while a method's modifiers are read and consulted when its body
 * is chosen.
 */
package org.sonar.plugins.objectscript.api.ast.lexer;

import com.github.fge.grappa.parsers.BaseParser;
import com.github.fge.grappa.rules.Action;
import com.github.fge.grappa.rules.Rule;
import com.sonar.sslr.api.TokenType;
import com.sonar.sslr.impl.Lexer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.pelranix.sonar.grappa.GrappaSslrLexer;
import org.pelranix.sonar.grappa.listeners.SslrTokenListener;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.commands.Commands;
import org.sonar.plugins.objectscript.api.ast.tokens.functions.CosFunctions;
import org.sonar.plugins.objectscript.api.ast.tokens.functions.SpecialVariables;
import org.sonar.plugins.objectscript.api.ast.tokens.keywords.HashKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.literals.Literals;
import org.sonar.plugins.objectscript.api.ast.tokens.modifiers.ClassModifier;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.BinaryOps;
import org.sonar.plugins.objectscript.api.ast.tokens.preprocessor.Preprocessor;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.ast.tokens.references.Variables;
import org.sonar.plugins.objectscript.api.ast.tokens.routine.RoutineElements;

import static org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords.*;
import static org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols.*;
import static org.sonar.plugins.objectscript.api.ast.tokens.preprocessor.Preprocessor.*;

/**
 * The lexer grammar: follows class files and routines far enough to type each token by its place.
 * A token is the outermost match of a rule labelled with its type; comments and whitespace make
 * none. Keeps the current method's Language and CodeMode, so one instance serves one lexer.
 */
public final class ObjectScriptLexer
    extends BaseParser<Object>
{
    /**
     * Set when a Language modifier names anything but objectscript or cache, so member() reads the
     * method body as one OPAQUE token; member() resets it at the start of every member.
     */
    private boolean opaque;
    /**
     * Set by CodeMode = expression, so the method body is read as a single expression in braces
     * instead of statements.
     */
    private boolean expressionBody;

    final Rule alpha = oneOf(charRange('a', 'z'), charRange('A', 'Z'), charRange('\u0080', '\ufffe'));
    final Rule alnum = oneOf(alpha, charRange('0', '9'));
    /**
     * An identifier may start with '%' but never with a digit; lname, used for labels and macro
     * names, may start with a digit and hold '%' anywhere.
     */
    final Rule ident = seq(optional('%'), alpha, zeroOrMore(alnum));
    final Rule name = seq(ident, zeroOrMore('.', ident));
    final Rule lname = oneOrMore(oneOf(alnum, '%'));
    final Rule sp = zeroOrMore(anyOf(" \t"));
    final Rule comment = seq("/*", zeroOrMore(testNot("*/"), ANY), "*/");
    /**
     * kws is whitespace in class-definition text, where ';' is not a comment; cws also skips the
     * ';', '#;' and '##;' line comments of code; sp never crosses a line break.
     */
    final Rule kws = zeroOrMore(oneOf(anyOf(" \t\r\n"), seq("//", zeroOrMore(noneOf("\r\n"))), comment));
    final Rule cws = zeroOrMore(oneOf(anyOf(" \t\r\n"), comment,
        seq(oneOf("//", ";", "#;", "##;"), zeroOrMore(noneOf("\r\n")))));
    /**
     * A doubled quote stays inside the string, so "a""b" is one STRING; a line break before the
     * closing quote makes the rule fail.
     */
    final Rule str = seq('"', zeroOrMore(oneOf("\"\"", noneOf("\"\r\n"))), '"');
    final Rule string = t(Literals.STRING, str);
    final Rule digits = oneOrMore(charRange('0', '9'));
    /**
     * E.g. 12, 1.5, .5 and 2e-3 are NUMBER; a leading sign is never part of it and is read as a
     * unary operator, except in value, where MINUS precedes it.
     */
    final Rule number = t(Literals.NUMBER, oneOf(seq(digits, optional('.', digits)), seq('.', digits)),
        optional(anyOf("eE"), optional('-'), digits));
    final Rule lp = t(LPAREN, '(');
    final Rule rp = t(RPAREN, ')');
    final Rule comma = t(COMMA, ',');
    final Rule eq = t(BinaryOps.EQ, '=');
    /**
     * Skips nested {} and [] pairs and whole strings, so a brace inside "..." does not count; used
     * for brace and bracket operands and values.
     */
    final Rule balanced = seq(anyOf("{["), zeroOrMore(oneOf(str, lazy(() -> this.balanced),
        noneOf("{}[]\""))), anyOf("}]"));
    /**
     * Inside &sql(...) both double-quoted and single-quoted text is skipped, so a ')' inside
     * either does not close the block.
     */
    final Rule parens = seq('(', zeroOrMore(oneOf(str, seq('\'', zeroOrMore(noneOf("'")), '\''),
        lazy(() -> this.parens), noneOf("()"))), ')');
    final Rule angles = seq('<', zeroOrMore(oneOf(lazy(() -> this.angles), noneOf("<>"))), '>');
    final Rule embedded = oneOf(t(Literals.SQL, ignoreCase("&sql"), sp, parens),
        t(Literals.HTML, ignoreCase("&html"), angles), t(Literals.JS, ignoreCase("&js"), angles));
    final Rule unaries = zeroOrMore(oneOf(t(BinaryOps.NOT, '\''), t(BinaryOps.PLUS, '+'),
        t(BinaryOps.MINUS, '-')));
    /**
     * Sorted longest value first because ordered choice keeps the first match: "']]" must be tried
     * before "']", and "<=" before "<", or "<=" would lex as LT with a stray '='. NOT goes through
     * unaries and the pattern operators through expression.
     */
    final Rule binop = oneOf(Arrays.stream(BinaryOps.values())
        .filter(o -> o != BinaryOps.NOT && o != BinaryOps.PATTERN && o != BinaryOps.NPATTERN)
        .sorted(Comparator.comparing(o -> -o.getValue().length()))
        .map(o -> string(o.getValue()).label(o)).toArray());
    /**
     * Repeat counts, pattern codes, quoted strings and parenthesised alternations in any sequence,
     * e.g. 3N1"-"4N.
     */
    final Rule pattern = t(Literals.PATTERN, oneOrMore(oneOf(str, seq('(', zeroOrMore(noneOf(")\r\n")), ')'),
        anyOf("0123456789.ACELNPUacelnpu"))));
    /**
     * Forward references: expression and operandRule are still unassigned when this field is
     * initialised, so a direct reference would capture null.
     */
    final Rule expr = lazy(() -> this.expression);
    final Rule operand = lazy(() -> this.operandRule);
    final Rule local = t(Variables.LOCAL, ident);
    final Rule argument = oneOf(seq(t(PASS_BY_REF, '.'), local), seq(expr, optional(t(ELLIPSIS, "..."))));
    /**
     * Arguments may be empty and may be separated by ':' as well as ',', e.g. f(,x) or
     * $case(x,1:"a",:"b"); cws lets a call span lines and comments.
     */
    final Rule callArgs = seq(lp, cws, optional(argument), zeroOrMore(cws, oneOf(comma, t(COLON, ':')), cws,
        optional(argument)), cws, rp);
    /**
     * A name is a METHOD only if '(' follows it directly, otherwise a PROPERTY; '.#Name' gives
     * HASH and PARAMETER.
     */
    final Rule members = zeroOrMore(t(DOT, '.'), oneOf(seq(t(HASH, '#'), t(References.PARAMETER, ident)),
        seq(t(References.METHOD, ident), test('('), callArgs), t(References.PROPERTY, ident)));
    final Rule macro = seq(t(MACRO_REF, "$$$", lname), optional(callArgs), members);
    final Rule routineRef = seq(t(CARET, '^'), t(References.ROUTINE, name));
    /**
     * '+number' is an offset, e.g. Label+2^Rtn; testNot('.') makes 'd obj.Run()' fail here after
     * 'obj', so body() falls back to an expression.
     */
    final Rule labelCall = oneOf(seq(t(References.LABEL, lname), optional(t(BinaryOps.PLUS, '+'), number),
        optional(routineRef), testNot('.'), optional(callArgs)), seq(routineRef, optional(callArgs)));
    /**
     * Order matters: INSTANCE comes before local so 'i%Name' is one token and not the local 'i';
     * functions require '(' and special variables forbid it, so '$stack' and '$stack(' get
     * different types; the bare callArgs alternative reads a parenthesised subexpression.
     */
    final Rule operandRule = oneOf(string, number, macro,
        seq(t(EXTRINSIC, "$$"), labelCall),
        seq(spelled(new CosFunctions[] {CosFunctions.TEXT}, EMPTY), lp, labelCall, test(')'), rp),
        seq(spelled(CosFunctions.values(), test('(')), callArgs, members),
        seq(spelled(SpecialVariables.values(), testNot('(')), members),
        seq(t(HashKeywords.CLASS, ignoreCase("##class")), lp, t(References.CLASS, name), rp, members),
        seq(t(HashKeywords.SUPER, ignoreCase("##super")), callArgs),
        seq(t(SELF, ".."), oneOf(seq(t(HASH, '#'), t(References.SELF_PARAMETER, ident)),
            seq(t(References.SELF_METHOD, ident), test('('), callArgs), t(References.SELF_PROPERTY, ident)),
            members),
        t(Variables.INSTANCE, 'i', '%', ident),
        seq(t(Variables.GLOBAL, '^', optional("||"), optional(oneOf(seq('|', zeroOrMore(noneOf("|\r\n")), '|'),
            seq('[', zeroOrMore(noneOf("]\r\n")), ']'))), optional('%'), lname, zeroOrMore('.', lname)),
            optional(callArgs)),
        seq(t(AT, '@'), operand, optional(t(AT, '@'), callArgs)),
        seq(callArgs, members),
        seq(local, optional(callArgs), members),
        embedded, t(Literals.OPAQUE, balanced), t(END, '*'));
    /**
     * A flat chain without precedence: 'a+b*c' yields LOCAL, PLUS, LOCAL, MUL, LOCAL. When no
     * operator follows the spaces, sp backtracks and the spaces stay for the next command.
     */
    final Rule expression = seq(unaries, operand, zeroOrMore(oneOf(
        seq(sp, oneOf(t(BinaryOps.NPATTERN, "'?"), t(BinaryOps.PATTERN, '?')), sp,
            oneOf(pattern, seq(t(AT, '@'), operand))),
        seq(sp, binop, sp, unaries, operand))));
    final Rule typeParam = seq(t(ClassModifier.MODIFIER, ident), kws, eq, kws, lazy(() -> this.value));
    /**
     * As [List Of|Array Of] Class [(PARAM=value, ...)], e.g. As %String(MAXLEN=50).
     */
    final Rule asClass = seq(k(AS), kws, optional(oneOf(k(LIST), k(ARRAY)), kws, k(OF), kws),
        t(References.CLASS, name), optional(kws, list(typeParam)));
    final Rule formal = seq(optional(oneOf(k(BYREF), k(OUTPUT)), kws), local, optional(t(ELLIPSIS, "...")), optional(kws, asClass),
        optional(kws, eq, kws, expr));
    final Rule formals = seq(lp, kws, optional(formal, zeroOrMore(kws, comma, kws, formal)), kws, rp);
    /**
     * The rest of a #define or #def1arg line, after the name and its optional formals, becomes one
     * MACRO_BODY token.
     */
    final Rule directive = oneOf(
        seq(dir(DIM), sp, local, zeroOrMore(sp, comma, sp,
            local), optional(sp, asClass), optional(sp, eq, sp, expr)),
        seq(oneOf(dir(DEFINE), dir(DEF1ARG)), sp,
            t(MACRO, lname), optional(formals), optional(sp, t(MACRO_BODY,
            oneOrMore(noneOf("\r\n"))))),
        seq(oneOf(dir(UNDEF), dir(IFDEF),
            dir(IFNDEF)), sp, t(MACRO, lname)),
        seq(oneOf(dir(IF), dir(ELSEIF)), sp, expr),
        dir(ELSE), dir(ENDIF),
        seq(dir(Preprocessor.INCLUDE), sp, t(INCLUDE_FILE, name)),
        seq(dir(Preprocessor.IMPORT), sp, t(References.PACKAGE, name)));
    /**
     * testNot("##") keeps '##class' in a WRITE argument from being read as the '#' format; '?' and
     * '*' take an operand, e.g. ?10 or *13.
     */
    final Rule format = oneOf(seq(testNot("##"), t(FORMAT, anyOf("!#"))),
        seq(t(FORMAT, anyOf("?*")), unaries, operand));
    final Rule postcondition = optional(t(COLON, ':'), expr);
    final Rule block = seq(t(LBRACE, '{'), lazy(() -> this.code), cws, t(RBRACE, '}'));
    /**
     * 'halt' is always HALT; 'h' is HALT only when end of input, a line break, '}', two spaces or
     * ' }' follows, otherwise the statement rule reads it as HANG.
     */
    final Rule halt = t(Commands.HALT, oneOf(kw("halt"), seq(kw("h"), test(oneOf(EOI, anyOf("\r\n}"),
        "  ", " }")))));
    final Rule statement = oneOf(
        seq(spelled(new Commands[] {Commands.DO, Commands.GOTO, Commands.JOB}, EMPTY), postcondition,
            body(labelCall)),
        seq(spelled(new Commands[] {Commands.READ, Commands.WRITE}, EMPTY), postcondition, body(oneOrMore(format))),
        seq(oneOf(halt, t(Commands.HANG, oneOf(kw("hang"), kw("h"))), spelled(Stream.of(Commands.values())
            .filter(c -> c.ordinal() > Commands.HANG.ordinal() || c.ordinal() < Commands.HALT.ordinal())
            .toArray(Commands[]::new), EMPTY)), postcondition, body(NOTHING)),
        seq(test("$$$"), macro), embedded, t(DOT, '.'));
    final Rule routineFormal = seq(local, optional(t(ELLIPSIS, "...")),
        optional(sp, eq, sp, expr));
    final Rule labelLine = seq(when(c -> "\n\ufeff\uffff".indexOf(
        c.getInputBuffer().charAt(c.getCurrentIndex() - 1)) >= 0), t(RoutineElements.LABEL, lname),
        optional(lp, sp, optional(routineFormal, zeroOrMore(sp, comma, sp, routineFormal)), sp, rp),
        optional(sp, oneOf(k(RoutineElements.PUBLIC), k(RoutineElements.PRIVATE))), optional(cws, block));
    /**
     * Directives are tried before labels and labels before commands, so a word at column 0 becomes
     * a label.
     */
    final Rule code = zeroOrMore(cws, oneOf(directive, labelLine, statement));
    /**
     * A signed number keeps its '-' as MINUS, a parenthesised list recurses into value, and any
     * other run up to a delimiter is one VALUE, e.g. the word after Language =.
     */
    final Rule value = oneOf(string, seq(optional(t(BinaryOps.MINUS, '-')), number), t(Literals.OPAQUE, balanced),
        list(lazy(() -> this.value)), macro, t(ClassModifier.VALUE, oneOrMore(noneOf(" \t\r\n,;=()[]{}\""))));
    /**
     * The three special modifiers precede the generic one, which would otherwise take their names
     * as MODIFIER and leave the flags unset. E.g. [ Language = python ] sets opaque before the
     * value is read; [ Language = ObjectScript ] fails the word test and leaves it false.
     */
    final Rule modifier = oneOf(
        seq(k(ClassModifier.PROPERTYCLASS), kws, eq, kws, names(References.CLASS)),
        seq(k(ClassModifier.LANGUAGE), kws, eq, kws, optional(testNot(oneOf(kw("objectscript"),
            kw("cache"))), act(() -> opaque = true)), value),
        seq(k(ClassModifier.CODEMODE), kws, eq, kws, optional(test(kw("expression")),
            act(() -> expressionBody = true)), value),
        seq(optional(k(ClassModifier.NOT), kws), t(ClassModifier.MODIFIER, ident),
            optional(kws, eq, kws, value)));
    final Rule modifiers = seq(t(LBRACKET, '['), kws, modifier, zeroOrMore(kws, comma, kws, modifier), kws,
        t(RBRACKET, ']'));
    /**
     * After a member's name these parts may repeat in any order: formals, an As type, [modifiers],
     * = value, On one property or a list, and References Class.
     */
    final Rule memberPart = oneOf(formals, asClass, modifiers, seq(eq, kws, value),
        seq(k(ON), kws, oneOf(list(seq(t(References.PROPERTY, ident),
            optional(kws, asClass))), t(References.PROPERTY, ident))),
        seq(k(REFERENCES), kws, t(References.CLASS, name), optional(formals)));
    /**
     * Every ClassKeywords constant from PARAMETER to PROJECTION in declaration order, matched as a
     * whole word; blockEnd uses it to find where an opaque block stops.
     */
    final Rule memberStart = oneOf(Stream.of(ClassKeywords.values()).filter(k -> k.compareTo(PARAMETER) >= 0
        && k.compareTo(PROJECTION) <= 0).map(k -> kw(k.name())).toArray());
    /** A brace block ending where a member or the class's end follows */
    final Rule opaqueBlock = t(Literals.OPAQUE, '{', zeroOrMore(testNot(lazy(() -> this.blockEnd)), ANY),
        lazy(() -> this.blockEnd));
    /**
     * A '}' inside an opaque body is kept unless a member keyword follows it after whitespace and
     * comments, or the class's own '}' and then end of input.
     */
    final Rule blockEnd = seq('}', test(kws, oneOf(memberStart, seq('}', kws, EOI))));
    /**
     * Include, IncludeGenerator and Import lines come before Class, each with one name or a
     * parenthesised list; member() builds one alternative per member keyword.
     */
    final Rule classFile = seq(zeroOrMore(kws, oneOf(
        seq(k(INCLUDEGENERATOR), sp, names(INCLUDE_FILE)),
        seq(k(ClassKeywords.INCLUDE), sp, names(INCLUDE_FILE)),
        seq(k(ClassKeywords.IMPORT), sp, names(References.PACKAGE)))),
        kws, k(CLASS), kws, t(ClassElements.CLASS, name),
        optional(kws, k(EXTENDS), kws, names(References.CLASS)),
        optional(kws, modifiers), kws, t(LBRACE, '{'), zeroOrMore(kws, oneOf(
            Stream.of(ClassKeywords.values()).filter(k -> k.compareTo(PARAMETER) >= 0
                && k.compareTo(PROJECTION) <= 0).map(this::member).toArray())),
        kws, t(RBRACE, '}'));
    /**
     * The ROUTINE header is case-sensitive and optional, so input that is not a class definition
     * is read as bare routine code.
     */
    final Rule routine = seq(optional(t(RoutineElements.ROUTINE, "ROUTINE", testNot(alnum)), sp,
        t(RoutineElements.NAME, name), optional(sp, t(RoutineElements.HEADER, '[', zeroOrMore(noneOf("]\r\n")),
        ']'))), code);
    /** The rule matching a whole class file or routine */
    public final Rule file = seq(optional('\ufeff'), oneOf(classFile, routine), cws, EOI);

    /**
     * A new ObjectScriptLexer per call gives each lexer its own pair of flags; input the channel
     * cannot consume is an error rather than skipped.
     */
    public static Lexer create()
    {
        return Lexer.builder().withFailIfNoChannelToConsumeOneCharacter(true)
            .withChannel(new GrappaSslrLexer(new ObjectScriptLexer().file, SslrTokenListener.DEFAULT))
            .build();
    }

    /**
     * The flags are reset first so one method's Language or CodeMode does not carry into the next
     * member. METHOD, CLASSMETHOD and CLIENTMETHOD end in METHOD and get a body; the others end
     * with ';' or an opaque block. CLIENTMETHOD names are typed METHOD; every other member keyword
     * needs a ClassElements constant of the same name, or valueOf throws while the grammar is
     * built.
     */
    private Rule member(final ClassKeywords keyword)
    {
        final boolean method = keyword.name().endsWith("METHOD");
        // The body alternatives read the flags only after memberPart has set them: opaque gives an
        // OPAQUE block, expressionBody an expression in braces, otherwise statement code.
        return seq(act(() -> opaque = expressionBody = false), t(keyword, kw(keyword.name())), kws,
            t(ClassElements.valueOf(keyword == ClassKeywords.CLIENTMETHOD ? "METHOD" : keyword.name()), ident),
            zeroOrMore(kws, memberPart), kws, method ? oneOf(seq(when(c -> opaque), opaqueBlock),
            seq(when(c -> expressionBody), t(LBRACE, '{'), cws, expr, cws, t(RBRACE, '}')), block)
            : oneOf(t(SEMICOLON, ';'), opaqueBlock));
    }

    /** A block, or the arguments (special ones first, expressions after ':') and a block maybe */
    private Rule body(final Rule special)
    {
        // E.g. 'for i=1:1:10 {' reads a single ' ', the item i=1, ':' 1, ':' 10 and then the
        // block, while 'else {' takes the first alternative.
        final Rule item = oneOf(special, expr);
        return oneOf(seq(sp, block), seq(optional(' ', optional(item), zeroOrMore(sp, oneOf(seq(comma, sp,
            optional(item)), seq(t(COLON, ':'), sp, optional(expr))))), optional(cws, block)));
    }

    /**
     * Parenthesised and comma-separated; '()' with nothing inside also matches.
     */
    private Rule list(final Rule item)
    {
        return seq(lp, kws, optional(item), zeroOrMore(kws, comma, kws, item), kws, rp);
    }

    private Rule names(final TokenType type)
    {
        return oneOf(list(t(type, name)), t(type, name));
    }

    /** Each constant as its full name or an abbreviation, case-insensitive, with '$' for functions */
    private Rule spelled(final Enum<? extends TokenType>[] constants, final Rule after)
    {
        // Each spelling must be followed by a non-alphanumeric, so '$fn(' is never read as '$f'
        // then 'n': FIND's '$f' fails and FNUMBER's '$fn' matches. Only Commands, CosFunctions and
        // SpecialVariables may be passed, or the cast fails.
        return oneOf(Stream.of(constants).map(c -> {
            final String[] abbreviations = c instanceof Commands ? ((Commands) c).abbreviations()
                : c instanceof CosFunctions ? ((CosFunctions) c).abbreviations()
                : ((SpecialVariables) c).abbreviations();
            final String prefix = c instanceof Commands ? "" : "$";
            // The full name is the constant's name in lower case, matched ignoring case, so
            // FNUMBER accepts $FNUMBER, $fnumber and $FN.
            return t((TokenType) c, oneOf(Stream.concat(Stream.of(c.name().toLowerCase()), Stream.of(abbreviations))
                .map(s -> seq(ignoreCase(prefix + s), testNot(alnum))).toArray()), after);
        }).toArray());
    }

    /**
     * The directive word is the constant's name right after '#', so DIM matches '#dim' or '#DIM'.
     */
    private Rule dir(final Preprocessor type)
    {
        return t(type, '#', kw(type.name()));
    }

    /**
     * getName() is the constant's name for these token types, so k(AS) matches 'As', 'AS' or 'as'.
     */
    private Rule k(final TokenType type)
    {
        return t(type, kw(type.getName()));
    }

    /**
     * Whole words only: 'Include' does not match the start of 'IncludeGenerator'.
     */
    private Rule kw(final String word)
    {
        return seq(ignoreCase(word), testNot(alnum));
    }

    /**
     * A rule that consumes nothing and succeeds when the predicate returns true.
     */
    private Rule when(final Action<Object> predicate)
    {
        return toRule(predicate);
    }

    /**
     * Runs the action each time parsing reaches it, even inside an alternative that later fails,
     * and always succeeds.
     */
    private Rule act(final Runnable action)
    {
        return when(c -> {
            action.run();
            return true;
        });
    }

    private Rule t(final TokenType type, final Object... rules)
    {
        return seq(rules).label(type);
    }

    /**
     * Adapts varargs to Grappa's sequence, which takes at least two rules; a single rule is
     * converted on its own, and at least one is required.
     */
    private Rule seq(final Object... rules)
    {
        return rules.length == 1 ? toRule(rules[0]) : sequence(rules[0], rules[1],
            Arrays.copyOfRange(rules, 2, rules.length));
    }

    /**
     * Ordered choice through firstOf: the first alternative that matches is kept even if a later
     * one would match more input.
     */
    private Rule oneOf(final Object... rules)
    {
        return rules.length == 1 ? toRule(rules[0]) : super.firstOf(rules[0], rules[1],
            Arrays.copyOfRange(rules, 2, rules.length));
    }
}
