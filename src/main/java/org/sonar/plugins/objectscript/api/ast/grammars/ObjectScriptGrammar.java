package org.sonar.plugins.objectscript.api.ast.grammars;

import com.sonar.sslr.api.GenericTokenType;
import com.sonar.sslr.api.Grammar;

import org.sonar.plugins.objectscript.api.ast.grammars.arguments.MethodCallArgumentsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.AsClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MemberGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.PropertyGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.CosFunctionsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.LocalReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.StatementsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.CommandsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.preprocessor.PreprocessorGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.routine.RoutineElements;
import org.sonar.sslr.grammar.GrammarRuleKey;
import org.sonar.sslr.grammar.LexerfulGrammarBuilder;
import org.sonar.sslr.internal.vm.Machine;
import org.sonar.sslr.internal.vm.NativeExpression;

/**
 * The root rules (a class file or a routine) and the helpers the other grammars share.
 */
public enum ObjectScriptGrammar implements GrammarRuleKey {
  FILE, ROUTINE, ROUTINE_HEADER, LABEL, LABEL_FORMALS;

  /**
   * Matches nothing; succeeds when the next token is on the line of the previous one (arguments
   * never start on the next line).
   */
  public static final Object SAME_LINE = new NativeExpression() {
    @Override
    public void execute(Machine machine) {
      if (machine.getIndex() > 0 && machine.tokenAt(0).getLine() == machine.tokenAt(-1).getLine()) {
        machine.jump(1);
      } else {
        machine.backtrack();
      }
    }
  };

  public static Grammar create() {
    LexerfulGrammarBuilder b = LexerfulGrammarBuilder.create();
    b.rule(FILE).is(b.firstOf(ClassGrammar.CLASS, ROUTINE), GenericTokenType.EOF);
    b.rule(ROUTINE).is(b.optional(ROUTINE_HEADER), StatementsGrammar.STATEMENTS);
    b.rule(ROUTINE_HEADER).is(RoutineElements.ROUTINE, RoutineElements.NAME, b.optional(RoutineElements.HEADER));
    b.rule(LABEL).is(RoutineElements.LABEL, b.optional(LABEL_FORMALS),
        b.optional(b.bridge(Symbols.LBRACKET, Symbols.RBRACKET)),
        b.optional(b.firstOf(RoutineElements.PUBLIC, RoutineElements.PRIVATE)), b.optional(StatementsGrammar.BLOCK));
    b.rule(LABEL_FORMALS).is(b.bridge(Symbols.LPAREN, Symbols.RPAREN));
    ExpressionGrammar.define(b);
    MethodCallArgumentsGrammar.define(b);
    ClassGrammar.define(b);
    AsClassGrammar.define(b);
    MethodGrammar.define(b);
    PropertyGrammar.define(b);
    MemberGrammar.define(b);
    CosFunctionsGrammar.define(b);
    HashReferenceGrammar.define(b);
    LocalReferenceGrammar.define(b);
    StatementsGrammar.define(b);
    CommandsGrammar.define(b);
    PreprocessorGrammar.define(b);
    b.setRootRule(FILE);
    return b.build();
  }

  /** {@code e (, e)*}. */
  public static Object list(LexerfulGrammarBuilder b, Object e) {
    return b.sequence(e, b.zeroOrMore(Symbols.COMMA, e));
  }

  /** Any one token but the end of file and the given ones. */
  public static Object anyBut(LexerfulGrammarBuilder b, Object... stops) {
    return b.anyTokenButNot(b.firstOf(GenericTokenType.EOF, GenericTokenType.EOF, stops));
  }
}
