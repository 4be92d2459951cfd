/*
 * Builds the lexerful grammar whose root FILE is either a class definition or a routine, followed
 * by end of file. create defines the routine rules and then passes one shared builder to four
 * helpers, which between them define every other rule key. Only after all of them have run are the
 * root set and the grammar built. Rules marked skip() leave no node of their own, so their
 * children hang directly on the parent. For example, a method call's DOT, METHOD and
 * METHOD_CALL_ARGUMENTS become children of the reference they follow. SAME_LINE and the list,
 * oneOrList and anyBut helpers supply the line checks and the repeated or raw-token fragments.
 */
package org.sonar.plugins.objectscript.api.ast.grammars;

import static org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.arguments.MethodCallArgumentsGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.AsClassGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MemberGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.PropertyGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.objectscript.CosFunctionsGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.LocalReferenceGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.StatementsGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.CommandsGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.SetLhsGrammar.*;
import static org.sonar.plugins.objectscript.api.ast.grammars.preprocessor.PreprocessorGrammar.*;

import com.sonar.sslr.api.GenericTokenType;
import com.sonar.sslr.api.Grammar;

import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.commands.Commands;
import org.sonar.plugins.objectscript.api.ast.tokens.functions.CosFunctions;
import org.sonar.plugins.objectscript.api.ast.tokens.functions.SpecialVariables;
import org.sonar.plugins.objectscript.api.ast.tokens.keywords.HashKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.literals.Literals;
import org.sonar.plugins.objectscript.api.ast.tokens.modifiers.ClassModifier;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.BinaryOps;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.preprocessor.Preprocessor;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.ast.tokens.references.Variables;
import org.sonar.plugins.objectscript.api.ast.tokens.routine.RoutineElements;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;
import org.sonar.sslr.internal.vm.Machine;
import org.sonar.sslr.internal.vm.NativeExpression;

/**
 * The whole grammar over the lexer's tokens; its root FILE is a class file or a routine. Helper
 * rules that only group are skipped, so the nodes the checks walk come out as DESIGN.md section 4
 * describes them.
 */
public enum ObjectScriptGrammar implements GrammarRuleKey {
  /**
   * The routine-level rules; every other rule key comes from the imported grammar enums.
   */
  FILE, ROUTINE, ROUTINE_HEADER, LABEL, LABEL_FORMALS;

  /** Consumes nothing; matches when the next token is on the previous token's line. */
  private static final Object SAME_LINE = new NativeExpression() {
    @Override
    public void execute(Machine machine) {
      // The index check keeps tokenAt(-1) from reading before the first token. jump(1) succeeds
      // without consuming anything, and backtrack makes the enclosing alternative fail. This stops
      // a command word at the end of a line from taking the next line's tokens as its arguments.
      if (machine.getIndex() > 0 && machine.tokenAt(0).getLine() == machine.tokenAt(-1).getLine()) {
        machine.jump(1);
      } else {
        machine.backtrack();
      }
    }
  };

  public static Grammar create() {
    LexerfulGrammarBuilder b = LexerfulGrammarBuilder.create();
    // The class form is tried first, and EOF makes the parse fail unless every token is consumed.
    b.rule(FILE).is(b.firstOf(ClassGrammar.CLASS, ROUTINE), GenericTokenType.EOF);
    b.rule(ROUTINE).is(b.optional(ROUTINE_HEADER), STATEMENTS);
    b.rule(ROUTINE_HEADER).is(RoutineElements.ROUTINE, RoutineElements.NAME, b.optional(RoutineElements.HEADER));
    // LABEL is also one of the STATEMENT alternatives, so labels sit among a routine's statements
    // rather than grouping the statements that follow them.
    b.rule(LABEL).is(RoutineElements.LABEL, b.optional(LABEL_FORMALS),
        b.optional(b.firstOf(RoutineElements.PUBLIC, RoutineElements.PRIVATE)), b.optional(BLOCK));
    // bridge matches balanced parentheses and keeps the formal parameters as raw tokens without
    // structure.
    b.rule(LABEL_FORMALS).is(b.bridge(Symbols.LPAREN, Symbols.RPAREN));
    // Rules may refer to keys defined later, but every key used must be defined by one of these
    // calls before build().
    classFile(b);
    expressions(b);
    references(b);
    statements(b);
    b.setRootRule(FILE);
    return b.build();
  }

  private static void classFile(LexerfulGrammarBuilder b) {
    b.rule(ClassGrammar.CLASS).is(b.zeroOrMore(b.firstOf(ClassGrammar.IMPORT, ClassGrammar.INCLUDE)),
        ClassKeywords.CLASS, ClassElements.CLASS, b.optional(ClassGrammar.EXTENDS_LIST),
        b.optional(ClassGrammar.CLASS_MODIFIERS), Symbols.LBRACE, b.zeroOrMore(ClassGrammar.CLASS_MEMBER),
        Symbols.RBRACE);
    b.rule(ClassGrammar.IMPORT).is(ClassKeywords.IMPORT, oneOrList(b, References.PACKAGE));
    b.rule(ClassGrammar.INCLUDE).is(b.firstOf(ClassKeywords.INCLUDE, ClassKeywords.INCLUDEGENERATOR),
        oneOrList(b, Preprocessor.INCLUDE_FILE));
    b.rule(ClassGrammar.EXTENDS_LIST).is(ClassKeywords.EXTENDS, oneOrList(b, References.CLASS));
    // One shared sequence gives the class's [ ... ] and a member's [ ... ] the same shape but
    // different node types, so the two can be told apart.
    Object modifiers = b.sequence(Symbols.LBRACKET, b.optional(list(b, ClassGrammar.MODIFIER)), Symbols.RBRACKET);
    b.rule(ClassGrammar.CLASS_MODIFIERS).is(modifiers);
    b.rule(ClassGrammar.MODIFIERS).is(modifiers);
    // A modifier value is one or more tokens running up to the next comma, ']' or parenthesis, so
    // [ Final, Language = objectscript ] yields two MODIFIER nodes.
    Object value = b.oneOrMore(anyBut(b, Symbols.COMMA, Symbols.RBRACKET, Symbols.LPAREN, Symbols.RPAREN));
    b.rule(ClassGrammar.MODIFIER).is(b.optional(ClassModifier.NOT), b.firstOf(ClassModifier.PROPERTYCLASS,
        ClassModifier.LANGUAGE, ClassModifier.CODEMODE, ClassModifier.MODIFIER), b.optional(BinaryOps.EQ,
        b.firstOf(b.sequence(Symbols.LPAREN, b.optional(list(b, value)), Symbols.RPAREN), value)));
    // Skipped, so each member node is a direct child of CLASS.
    b.rule(ClassGrammar.CLASS_MEMBER).is(b.firstOf(METHOD, CLASSMETHOD, PROPERTY, RELATIONSHIP, PARAMETER, INDEX,
        FOREIGNKEY, QUERY, XDATA, STORAGE, TRIGGER, PROJECTION)).skip();
    // References.CLASS is a direct child of ASCLASS even after 'list Of' or 'array Of', which is
    // where TypeUtils looks for it.
    b.rule(ASCLASS).is(ClassKeywords.AS, b.optional(b.firstOf(ClassKeywords.LIST, ClassKeywords.ARRAY),
        ClassKeywords.OF), References.CLASS, b.optional(TYPE_PARAMETERS));
    b.rule(TYPE_PARAMETERS).is(b.bridge(Symbols.LPAREN, Symbols.RPAREN));

    b.rule(METHOD).is(METHOD_DECLARATION, METHOD_BODY);
    b.rule(CLASSMETHOD).is(CLASSMETHOD_DECLARATION, METHOD_BODY);
    // Shared by both method kinds: the argument list, then an optional return type, then optional
    // modifiers.
    Object signature = b.sequence(ARGUMENTS, b.optional(ASCLASS), b.optional(ClassGrammar.MODIFIERS));
    b.rule(METHOD_DECLARATION).is(b.firstOf(ClassKeywords.METHOD, ClassKeywords.CLIENTMETHOD),
        ClassElements.METHOD, signature);
    b.rule(CLASSMETHOD_DECLARATION).is(ClassKeywords.CLASSMETHOD, ClassElements.CLASSMETHOD, signature);
    b.rule(ARGUMENTS).is(Symbols.LPAREN, b.optional(list(b, ARGUMENT)), Symbols.RPAREN);
    // A lookahead that consumes nothing: the default must end right at a comma or ')'.
    Object end = b.next(b.firstOf(Symbols.COMMA, Symbols.RPAREN));
    // The name is any single token other than ',' or ')'. A default is parsed as an EXPRESSION
    // only if that expression ends exactly at ',' or ')'. Otherwise the default falls back to a
    // raw token run, which leaves no EXPRESSION node for TypeUtils to stop at.
    b.rule(ARGUMENT).is(b.optional(b.firstOf(ClassKeywords.BYREF, ClassKeywords.OUTPUT)),
        anyBut(b, Symbols.COMMA, Symbols.RPAREN), b.optional(Symbols.ELLIPSIS), b.optional(ASCLASS),
        b.optional(BinaryOps.EQ, b.firstOf(b.sequence(EXPRESSION, end),
            b.oneOrMore(anyBut(b, Symbols.COMMA, Symbols.RPAREN)))));
    // '{ expression }' is tried before BLOCK, so a body that is a single expression between braces
    // becomes an EXPRESSION node rather than statements.
    b.rule(METHOD_BODY).is(b.firstOf(Literals.OPAQUE, b.sequence(Symbols.LBRACE, EXPRESSION, Symbols.RBRACE), BLOCK));

    // A declaration tail runs up to ';'. Any As clause or [ ... ] met on the way gets its own
    // node, and any other token is taken raw, but a brace ends the attempt.
    Object tail = b.sequence(b.zeroOrMore(b.firstOf(ASCLASS, ClassGrammar.MODIFIERS,
        anyBut(b, Symbols.SEMICOLON, Symbols.LBRACE, Symbols.RBRACE))), Symbols.SEMICOLON);
    // A body may be a single opaque literal token, any balanced brace group taken raw, or just
    // ';'.
    Object opaque = b.firstOf(Literals.OPAQUE, b.bridge(Symbols.LBRACE, Symbols.RBRACE), Symbols.SEMICOLON);
    Object modifiersOpaque = b.sequence(b.optional(ClassGrammar.MODIFIERS), opaque);
    b.rule(PROPERTY).is(ClassKeywords.PROPERTY, ClassElements.PROPERTY, tail);
    b.rule(RELATIONSHIP).is(ClassKeywords.RELATIONSHIP, ClassElements.RELATIONSHIP, tail);
    b.rule(PARAMETER).is(ClassKeywords.PARAMETER, ClassElements.PARAMETER, tail);
    b.rule(INDEX).is(ClassKeywords.INDEX, ClassElements.INDEX, tail);
    b.rule(FOREIGNKEY).is(ClassKeywords.FOREIGNKEY, ClassElements.FOREIGNKEY, tail);
    b.rule(PROJECTION).is(ClassKeywords.PROJECTION, ClassElements.PROJECTION, tail);
    b.rule(QUERY).is(ClassKeywords.QUERY, ClassElements.QUERY, ARGUMENTS, b.optional(ASCLASS), modifiersOpaque);
    b.rule(XDATA).is(ClassKeywords.XDATA, ClassElements.XDATA, modifiersOpaque);
    b.rule(STORAGE).is(ClassKeywords.STORAGE, ClassElements.STORAGE, modifiersOpaque);
    b.rule(TRIGGER).is(ClassKeywords.TRIGGER, ClassElements.TRIGGER, b.optional(ClassGrammar.MODIFIERS), METHOD_BODY);
  }

  private static void expressions(LexerfulGrammarBuilder b) {
    Object unary = b.firstOf(BinaryOps.PLUS, BinaryOps.MINUS, BinaryOps.NOT);
    // Operators are kept flat in source order with no precedence tree: -a+b gives MINUS, a, PLUS,
    // b as children of one EXPRESSION. BinaryOps.class matches any operator token, and nextNot
    // keeps NOT from being taken as a binary operator.
    b.rule(EXPRESSION).is(b.zeroOrMore(unary), OPERAND,
        b.zeroOrMore(b.nextNot(BinaryOps.NOT), BinaryOps.class, b.zeroOrMore(unary), OPERAND));
    // Skipped, so each operand's node is a direct child of EXPRESSION. Order matters here.
    // Function calls are tried before locals. LOCAL_SINGLE takes a $variable only when a '.'
    // follows, so a bare $variable falls through to SpecialVariables.
    b.rule(OPERAND).is(b.firstOf(Literals.STRING, Literals.NUMBER, Literals.PATTERN, Literals.SQL, Literals.HTML,
        Literals.JS, b.sequence(Symbols.LPAREN, EXPRESSION, Symbols.RPAREN, b.zeroOrMore(MEMBER)),
        HashReferenceGrammar.CLASS, SELF_REFERENCE, FN_CALL, LOCAL_SINGLE, SpecialVariables.class, GLOBAL, INDIRECTION,
        MACRO, EXTRINSIC, b.sequence(HashKeywords.SUPER, METHOD_CALL_ARGUMENTS), Literals.OPAQUE, Symbols.END)).skip();
    // b.adjacent requires the colon to touch the preceding token, so a colon separated by a space
    // does not start a postcondition.
    b.rule(POSTCONDITION).is(b.adjacent(Symbols.COLON), EXPRESSION);
    // Each argument is optional, so f(,2) and f(1,) both parse.
    b.rule(METHOD_CALL_ARGUMENTS).is(Symbols.LPAREN, b.optional(METHOD_CALL_ARGUMENT),
        b.zeroOrMore(Symbols.COMMA, b.optional(METHOD_CALL_ARGUMENT)), Symbols.RPAREN);
    b.rule(METHOD_CALL_ARGUMENT).is(b.firstOf(b.sequence(Symbols.PASS_BY_REF, OPERAND),
        b.sequence(EXPRESSION, b.optional(Symbols.ELLIPSIS))));
    // A structured argument list is tried first, and a raw balanced-parenthesis group is the
    // fallback. Both ARGS and ARG are skipped, so the parentheses, commas and argument expressions
    // become direct children of the function or macro node.
    b.rule(ARGS).is(b.firstOf(
        b.sequence(Symbols.LPAREN, b.optional(ARG), b.zeroOrMore(Symbols.COMMA, b.optional(ARG)), Symbols.RPAREN),
        b.bridge(Symbols.LPAREN, Symbols.RPAREN))).skip();
    // The middle alternative takes pairs such as 'a:b', and also a pair with its left side
    // omitted, as ':b'.
    b.rule(ARG).is(b.firstOf(b.sequence(Symbols.PASS_BY_REF, OPERAND),
        b.sequence(b.optional(EXPRESSION), Symbols.COLON, EXPRESSION),
        b.sequence(EXPRESSION, b.optional(Symbols.ELLIPSIS)))).skip();
    Object args = b.sequence(ARGS, b.zeroOrMore(MEMBER));
    b.rule(FN_ORDER).is(CosFunctions.ORDER, args);
    b.rule(FN_QUERY).is(CosFunctions.QUERY, args);
    b.rule(FN_DATA).is(CosFunctions.DATA, args);
    b.rule(FN_EXTRACT).is(CosFunctions.EXTRACT, args);
    b.rule(FN_PROPERTY).is(CosFunctions.PROPERTY, args);
    b.rule(FN_LIST).is(CosFunctions.LIST, args);
    b.rule(FN_PIECE).is(CosFunctions.PIECE, args);
    b.rule(FN_CASE).is(b.firstOf(CosFunctions.CASE, CosFunctions.SELECT), args);
    // FN_OTHER accepts any function token, so in FN_CALL it must stay after the specific function
    // rules.
    b.rule(FN_OTHER).is(CosFunctions.class, args);
    b.rule(FN_CALL).is(b.firstOf(FN_ORDER, FN_QUERY, FN_DATA, FN_EXTRACT, FN_PROPERTY, FN_LIST, FN_PIECE, FN_CASE,
        FN_OTHER)).skip();
  }

  private static void references(LexerfulGrammarBuilder b) {
    // Members after ##class(Name) are direct children because MEMBER is skipped, which TypeUtils
    // relies on when it looks for %New.
    b.rule(HashReferenceGrammar.CLASS).is(HashKeywords.CLASS, Symbols.LPAREN, References.CLASS, Symbols.RPAREN,
        b.zeroOrMore(MEMBER));
    // The next(DOT) lookahead consumes nothing; it only lets a special variable start a member
    // chain.
    b.rule(LOCAL_SINGLE).is(b.firstOf(b.sequence(Variables.LOCAL, b.optional(SUBSCRIPTS)), SpecialVariables.THIS,
        b.sequence(SpecialVariables.class, b.next(Symbols.DOT))), b.zeroOrMore(MEMBER));
    // The '(' must touch the variable name, so a name followed by a space and '(' gets no
    // subscripts. Empty subscripts such as x(,1) are accepted.
    b.rule(SUBSCRIPTS).is(b.adjacent(Symbols.LPAREN), b.optional(EXPRESSION),
        b.zeroOrMore(Symbols.COMMA, b.optional(EXPRESSION)), Symbols.RPAREN);
    b.rule(MEMBER).is(Symbols.DOT, b.firstOf(b.sequence(References.METHOD, b.optional(METHOD_CALL_ARGUMENTS)),
        References.PROPERTY, b.sequence(Symbols.HASH, References.PARAMETER))).skip();
    b.rule(SELF_REFERENCE).is(Symbols.SELF, b.firstOf(
        b.sequence(References.SELF_METHOD, b.optional(METHOD_CALL_ARGUMENTS)), References.SELF_PROPERTY,
        b.sequence(Symbols.HASH, References.SELF_PARAMETER)), b.zeroOrMore(MEMBER));
    b.rule(GLOBAL).is(b.firstOf(Variables.GLOBAL, Variables.INSTANCE), b.optional(SUBSCRIPTS));
    // The second form, an '@' touching the operand followed by subscripts, covers '@x@(1)'.
    b.rule(INDIRECTION).is(Symbols.AT, OPERAND, b.optional(b.adjacent(Symbols.AT), SUBSCRIPTS));
    // Macro arguments are taken only when the '(' touches the macro name.
    b.rule(MACRO).is(Preprocessor.MACRO_REF, b.optional(b.adjacent(ARGS)), b.zeroOrMore(MEMBER));
    b.rule(EXTRINSIC).is(Symbols.EXTRINSIC, ROUTINE_CALL);
    // Either 'label', an optional '+number' offset and an optional '^routine', or just '^routine',
    // followed by optional call arguments.
    b.rule(ROUTINE_CALL).is(b.firstOf(b.sequence(References.LABEL, b.optional(BinaryOps.PLUS, Literals.NUMBER),
        b.optional(Symbols.CARET, References.ROUTINE)),
        b.sequence(Symbols.CARET, References.ROUTINE)), b.optional(METHOD_CALL_ARGUMENTS));
    // SET_LHS_ARG and MERGE_LHS wrap the skipped TARGET, so an assigned-to reference is marked by
    // its wrapper node. TARGET admits only references and function calls, never literals.
    b.rule(SET_LHS_ARG).is(TARGET);
    b.rule(TARGET).is(b.firstOf(FN_CALL, SELF_REFERENCE, HashReferenceGrammar.CLASS, LOCAL_SINGLE,
        SpecialVariables.class, GLOBAL, INDIRECTION, MACRO)).skip();
    b.rule(MERGE_LHS).is(TARGET);
  }

  private static void statements(LexerfulGrammarBuilder b) {
    b.rule(STATEMENTS).is(b.zeroOrMore(STATEMENT));
    // Skipped, so each statement node is a direct child of STATEMENTS or LABEL.
    b.rule(STATEMENT).is(b.firstOf(COMMAND, DIM, DIRECTIVE, LABEL, MACRO, Literals.SQL, Literals.HTML, Literals.JS,
        BLOCK, Symbols.DOT)).skip();
    b.rule(BLOCK).is(Symbols.LBRACE, STATEMENTS, Symbols.RBRACE);
    b.rule(DIM).is(Preprocessor.DIM, DIM_VARS);
    // Same order as in ARGUMENT: names, then optional As clause, then optional '= EXPRESSION'.
    // getMethodArgumentType reads both node types the same way.
    b.rule(DIM_VARS).is(list(b, Variables.LOCAL), b.optional(ASCLASS), b.optional(BinaryOps.EQ, EXPRESSION));
    // tillNewLine takes the rest of the directive's line as raw tokens.
    b.rule(DIRECTIVE).is(b.firstOf(Preprocessor.DEFINE, Preprocessor.DEF1ARG, Preprocessor.UNDEF, Preprocessor.IF,
        Preprocessor.IFDEF, Preprocessor.IFNDEF, Preprocessor.ELSEIF, Preprocessor.ELSE, Preprocessor.ENDIF,
        Preprocessor.INCLUDE, Preprocessor.IMPORT), b.tillNewLine());

    // Built once and reused as the same parsing expressions in several command rules.
    Object cond = b.optional(POSTCONDITION);
    Object exprs = list(b, EXPRESSION);
    // Skipped, and GENERIC_COMMAND must stay last because it accepts any command token.
    b.rule(COMMAND).is(b.firstOf(SET_COMMAND, NEW_COMMAND, MERGE_COMMAND, IF_COMMAND, FOR_COMMAND, WHILE_COMMAND,
        DO_WHILE, TRY_CATCH, GENERIC_COMMAND)).skip();
    // Without SAME_LINE the rule fails unless the arguments start on the command's line.
    b.rule(SET_COMMAND).is(Commands.SET, cond, SAME_LINE, list(b, SET_COMMAND_ARGUMENT));
    // The parenthesized form assigns one value to several targets, as 'set (a,b)=0'.
    b.rule(SET_COMMAND_ARGUMENT).is(b.firstOf(b.sequence(Symbols.LPAREN, list(b, SET_LHS_ARG), Symbols.RPAREN),
        SET_LHS_ARG), BinaryOps.EQ, EXPRESSION);
    // The argument list is optional, so an argumentless NEW parses; a parenthesized list is
    // accepted as one argument.
    b.rule(NEW_COMMAND).is(Commands.NEW, cond, b.optional(SAME_LINE, list(b, b.firstOf(Variables.LOCAL,
        SpecialVariables.class, b.sequence(Symbols.LPAREN, list(b, Variables.LOCAL), Symbols.RPAREN)))));
    b.rule(MERGE_COMMAND).is(Commands.MERGE, cond, SAME_LINE, list(b, b.sequence(MERGE_LHS, BinaryOps.EQ, EXPRESSION)));
    // The conditions are read only from the same line, and the braces are optional, so an IF
    // without a block parses with just its conditions.
    b.rule(IF_COMMAND).is(Commands.IF, b.optional(SAME_LINE, exprs),
        b.optional(BLOCK, b.zeroOrMore(ELSEIF_BLOCK), b.optional(ELSE_BLOCK)));
    b.rule(ELSEIF_BLOCK).is(Commands.ELSEIF, exprs, BLOCK);
    b.rule(ELSE_BLOCK).is(Commands.ELSE, BLOCK);
    // Each loop variable takes comma-separated 'start:step:end' style ranges. Both the arguments
    // and the block may be absent.
    b.rule(FOR_COMMAND).is(Commands.FOR, b.optional(SAME_LINE, list(b, b.sequence(TARGET, BinaryOps.EQ,
        list(b, b.sequence(EXPRESSION, b.zeroOrMore(Symbols.COLON, EXPRESSION)))))), b.optional(BLOCK));
    b.rule(WHILE_COMMAND).is(Commands.WHILE, cond, exprs, BLOCK);
    b.rule(DO_WHILE).is(Commands.DO, cond, BLOCK, Commands.WHILE, exprs);
    b.rule(TRY_CATCH).is(Commands.TRY, BLOCK, Commands.CATCH,
        b.optional(b.firstOf(LOCAL_SINGLE, b.sequence(Symbols.LPAREN, Variables.LOCAL, Symbols.RPAREN))), BLOCK);
    // An expression, or a raw balanced-parenthesis group when no expression parses.
    Object part = b.firstOf(EXPRESSION, b.bridge(Symbols.LPAREN, Symbols.RPAREN));
    // One or more format tokens, each optionally followed by an expression that touches it.
    Object format = b.oneOrMore(Symbols.FORMAT, b.optional(b.adjacent(EXPRESSION)));
    // ROUTINE_CALL is tried first so 'label^routine' is not read as an expression. Colon-separated
    // extra parts follow, each of which may be empty.
    Object argument = b.sequence(b.firstOf(ROUTINE_CALL, format, part), b.zeroOrMore(Symbols.COLON, b.optional(part)));
    b.rule(GENERIC_COMMAND).is(Commands.class, cond, b.optional(SAME_LINE, list(b, argument)));
  }

  /** {@code e (, e)*}. */
  private static Object list(LexerfulGrammarBuilder b, Object e) {
    // Elements are separated by commas only; a trailing comma makes the list end before it.
    return b.sequence(e, b.zeroOrMore(Symbols.COMMA, e));
  }

  /** {@code x} or {@code (x, y, ...)}. */
  private static Object oneOrList(LexerfulGrammarBuilder b, Object e) {
    // The parenthesized list is tried before a single element.
    return b.firstOf(b.sequence(Symbols.LPAREN, list(b, e), Symbols.RPAREN), e);
  }

  /** Any one token but the end of file and the given ones. */
  private static Object anyBut(LexerfulGrammarBuilder b, Object stop, Object... more) {
    // EOF is always among the stop tokens, so raw-token loops built from this end at the end of
    // input.
    return b.anyTokenButNot(b.firstOf(GenericTokenType.EOF, stop, more));
  }
}
