package org.sonar.plugins.objectscript.api.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sonar.sslr.api.AstNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.ObjectScriptGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.arguments.MethodCallArgumentsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.PropertyGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.LocalReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.CommandsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.preprocessor.PreprocessorGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords;
import org.sonar.plugins.objectscript.api.ast.tokens.modifiers.ClassModifier;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;

public class ObjectScriptParserTest {

  private static final AstNode CLASS = ObjectScriptParser.create().parse("Import Demo.Util\n"
      + "/// doc\nClass Demo.A Extends (%Persistent, B) [ Final, PropertyClass = (Demo.P, Q) ]\n{\n"
      + "Property N As %String(MAXLEN = 5) [ Required ];\n"
      + "ClassMethod M(ByRef a As %String, b As %Integer = 1) As %Status [ Private ]\n{\n"
      + "    #dim o, p As Demo.B = ##class(Demo.B).%New()\n"
      + "    set:a o.Name = \"x\" _ a, (p, q) = 1\n"
      + "    do ##class(Demo.B).Run(1, , .a), ..Go(a).Stop()\n    quit $$$OK\n}\n}\n");

  @Test
  public void classHeader() {
    AstNode cls = CLASS.getFirstChild(ClassGrammar.CLASS);
    assertEquals("IMPORT CLASS CLASS EXTENDS_LIST CLASS_MODIFIERS LBRACE PROPERTY CLASSMETHOD RBRACE", names(cls));
    assertEquals("IMPORT PACKAGE", names(cls.getFirstChild(ClassGrammar.IMPORT)));
    assertEquals("EXTENDS LPAREN CLASS COMMA CLASS RPAREN", names(cls.getFirstChild(ClassGrammar.EXTENDS_LIST)));
    assertEquals("PROPERTYCLASS EQ LPAREN CLASS COMMA CLASS RPAREN",
        names(cls.getFirstDescendant(ClassModifier.PROPERTYCLASS).getParent()));
    assertEquals("PROPERTY PROPERTY ASCLASS MODIFIERS SEMICOLON", names(cls.getFirstChild(PropertyGrammar.PROPERTY)));
  }

  @Test
  public void methodDeclarationAndArguments() {
    AstNode method = CLASS.getFirstDescendant(MethodGrammar.CLASSMETHOD);
    assertEquals("CLASSMETHOD_DECLARATION METHOD_BODY", names(method));
    AstNode declaration = method.getFirstChild(MethodGrammar.CLASSMETHOD_DECLARATION);
    assertEquals("CLASSMETHOD CLASSMETHOD ARGUMENTS ASCLASS MODIFIERS", names(declaration));
    List<AstNode> arguments = declaration.getFirstChild(MethodGrammar.ARGUMENTS).getChildren(MethodGrammar.ARGUMENT);
    assertEquals("BYREF LOCAL ASCLASS", names(arguments.get(0)));
    assertEquals("LOCAL ASCLASS EQ EXPRESSION", names(arguments.get(1)));
    assertEquals("CLASS", arguments.get(1).getFirstDescendant(ClassKeywords.AS).getNextSibling().getName());
  }

  @Test
  public void setArgumentsAndTargets() {
    AstNode set = CLASS.getFirstDescendant(CommandsGrammar.SET_COMMAND);
    assertEquals("SET POSTCONDITION SET_COMMAND_ARGUMENT COMMA SET_COMMAND_ARGUMENT", names(set));
    AstNode first = set.getFirstChild(CommandsGrammar.SET_COMMAND_ARGUMENT);
    assertEquals("SET_LHS_ARG EQ EXPRESSION", names(first));
    assertEquals("o", first.getTokenValue());
    assertEquals("LOCAL DOT PROPERTY", names(first.getFirstChild().getFirstChild()));
    assertEquals("STRING CONCAT LOCAL_SINGLE", names(first.getFirstChild(ExpressionGrammar.EXPRESSION)));
    assertEquals("LPAREN SET_LHS_ARG COMMA SET_LHS_ARG RPAREN EQ EXPRESSION",
        names(set.getChildren(CommandsGrammar.SET_COMMAND_ARGUMENT).get(1)));
  }

  @Test
  public void classAndSelfReferences() {
    AstNode call = CLASS.getDescendants(HashReferenceGrammar.CLASS).get(1);
    assertEquals("CLASS LPAREN CLASS RPAREN DOT METHOD METHOD_CALL_ARGUMENTS", names(call));
    AstNode arguments = call.getFirstChild(MethodCallArgumentsGrammar.METHOD_CALL_ARGUMENTS);
    assertSame(References.METHOD, arguments.getPreviousSibling().getType());
    assertEquals("LPAREN METHOD_CALL_ARGUMENT COMMA COMMA METHOD_CALL_ARGUMENT RPAREN", names(arguments));
    assertEquals("PASS_BY_REF", arguments.getLastChild().getPreviousSibling().getToken().getType().getName());
    assertEquals("SELF SELF_METHOD METHOD_CALL_ARGUMENTS DOT METHOD METHOD_CALL_ARGUMENTS",
        names(CLASS.getFirstDescendant(LocalReferenceGrammar.SELF_REFERENCE)));
  }

  @Test
  public void dim() {
    AstNode dimVars = CLASS.getFirstDescendant(PreprocessorGrammar.DIM_VARS);
    assertSame(PreprocessorGrammar.DIM, dimVars.getParent().getType());
    assertEquals("LOCAL COMMA LOCAL ASCLASS EQ EXPRESSION", names(dimVars));
  }

  @Test
  public void routineAndSamples() throws Exception {
    AstNode routine = ObjectScriptParser.create().parse("ROUTINE R\nR ; x\n    quit\nAdd(a, b) public {\n"
        + "    quit a + b\n}\n#define X 1\n");
    assertEquals("ROUTINE_HEADER STATEMENTS", names(routine.getFirstChild(ObjectScriptGrammar.ROUTINE)));
    try (Stream<Path> files = Files.walk(Paths.get("examples/src"))) {
      for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
        ObjectScriptParser.create().parse(file.toFile());
      }
    }
  }

  private static String names(AstNode node) {
    return node.getChildren().stream().map(AstNode::getName).collect(Collectors.joining(" "));
  }
}
