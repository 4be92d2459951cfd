/*
 * Checks the shape of the syntax trees ObjectScriptParser builds by comparing node names, joined
 * with spaces, against expected strings. Most tests read one class source parsed once into FILE.
 * The helpers pick the n-th descendant of a node type, counted in preorder over that whole tree,
 * and list the names of its direct children. The last two tests parse their own routine sources,
 * and one of them also parses every file under examples/src and passes as long as none throws.
 */
package org.sonar.plugins.objectscript.api.ast;

import static org.junit.Assert.assertEquals;

import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.AstNodeType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.AsClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.ClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.PropertyGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.LocalReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.CommandsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.preprocessor.PreprocessorGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.modifiers.ClassModifier;

public class ObjectScriptParserTest {

  /**
   * Parsed once when the class loads and shared by every test, which only reads it; a parse error
   * here fails class initialisation, so every test in the class fails.
   */
  private static final AstNode FILE = ObjectScriptParser.create().parse("Import Demo.Util\n"
      + "/// doc\nClass Demo.A Extends (%Persistent, B) [ Final, PropertyClass = (Demo.P, Q) ]\n{\n"
      + "Property N As %String(MAXLEN = 5) [ Required ];\n"
      + "ClassMethod M(ByRef a As %String, b As %Integer = 1) As %Status [ Private ]\n{\n"
      + "    #dim o, p As Demo.B = ##class(Demo.B).%New()\n"
      + "    set:a o.Name = \"x\" _ a, (p, q) = 1\n"
      + "    do ##class(Demo.B).Run(1, , .a), ..Go(a).Stop()\n    quit $$$OK\n}\n}\n");

  @Test
  public void classHeader() {
    // The doc comment line yields no child of its own, and the keyword and the class name are both
    // named CLASS.
    assertEquals("IMPORT CLASS CLASS EXTENDS_LIST CLASS_MODIFIERS LBRACE PROPERTY CLASSMETHOD RBRACE",
        children(ClassGrammar.CLASS, 0));
    // Two child lists are concatenated so that one assertion covers both the import and the
    // parenthesised superclass list.
    assertEquals("IMPORT PACKAGE EXTENDS LPAREN CLASS COMMA CLASS RPAREN",
        children(ClassGrammar.IMPORT, 0) + " " + children(ClassGrammar.EXTENDS_LIST, 0));
    // Starts from the modifier token and steps up to its parent, so the assertion covers the whole
    // modifier together with its parenthesised class list.
    assertEquals("PROPERTYCLASS EQ LPAREN CLASS COMMA CLASS RPAREN",
        names(FILE.getFirstDescendant(ClassModifier.PROPERTYCLASS).getParent()));
    assertEquals("PROPERTY PROPERTY ASCLASS MODIFIERS SEMICOLON", children(PropertyGrammar.PROPERTY, 0));
  }

  @Test
  public void methodDeclarationAndArguments() {
    assertEquals("CLASSMETHOD_DECLARATION METHOD_BODY CLASSMETHOD CLASSMETHOD ARGUMENTS ASCLASS MODIFIERS",
        children(MethodGrammar.CLASSMETHOD, 0) + " " + children(MethodGrammar.CLASSMETHOD_DECLARATION, 0));
    assertEquals("LPAREN ARGUMENT COMMA ARGUMENT RPAREN", children(MethodGrammar.ARGUMENTS, 0));
    assertEquals("BYREF LOCAL ASCLASS", children(MethodGrammar.ARGUMENT, 0));
    assertEquals("LOCAL ASCLASS EQ EXPRESSION", children(MethodGrammar.ARGUMENT, 1));
    // Preorder puts the property's type at index 0, argument a's at 1 and argument b's "As
    // %Integer" at 2, before the method's return type, so this node has no type parameters.
    assertEquals("AS CLASS", children(AsClassGrammar.ASCLASS, 2));
  }

  @Test
  public void setArgumentsAndTargets() {
    assertEquals("SET POSTCONDITION SET_COMMAND_ARGUMENT COMMA SET_COMMAND_ARGUMENT",
        children(CommandsGrammar.SET_COMMAND, 0));
    // The first argument is o.Name = "x" _ a, so its first token value is o.
    AstNode argument = FILE.getFirstDescendant(CommandsGrammar.SET_COMMAND_ARGUMENT);
    // The parts are the first token, the argument's children, the children of the target's first
    // child, and the children of the right-hand expression.
    assertEquals("o SET_LHS_ARG EQ EXPRESSION LOCAL DOT PROPERTY STRING CONCAT LOCAL_SINGLE",
        argument.getTokenValue() + " " + names(argument) + " " + names(argument.getFirstChild().getFirstChild())
            + " " + names(argument.getLastChild()));
    // The second argument, (p, q) = 1, sets several targets at once inside parentheses.
    assertEquals("LPAREN SET_LHS_ARG COMMA SET_LHS_ARG RPAREN EQ EXPRESSION",
        children(CommandsGrammar.SET_COMMAND_ARGUMENT, 1));
  }

  @Test
  public void referencesAndDim() {
    // Index 0 is the reference in the #dim line, so index 1 is the one in the do command.
    assertEquals("CLASS LPAREN CLASS RPAREN DOT METHOD METHOD_CALL_ARGUMENTS", children(HashReferenceGrammar.CLASS, 1));
    AstNode arguments = FILE.getDescendants(HashReferenceGrammar.CLASS).get(1).getLastChild();
    // The empty middle argument leaves two adjacent commas with no node between them, which puts
    // .a at child 4 (LPAREN 0, argument 1, commas 2 and 3); its first token is typed PASS_BY_REF.
    assertEquals("Run LPAREN METHOD_CALL_ARGUMENT COMMA COMMA METHOD_CALL_ARGUMENT RPAREN PASS_BY_REF",
        arguments.getPreviousSibling().getTokenValue() + " " + names(arguments) + " "
            + arguments.getChildren().get(4).getToken().getType().getName());
    assertEquals("SELF SELF_METHOD METHOD_CALL_ARGUMENTS DOT METHOD METHOD_CALL_ARGUMENTS",
        children(LocalReferenceGrammar.SELF_REFERENCE, 0));
    AstNode dimVars = FILE.getFirstDescendant(PreprocessorGrammar.DIM_VARS);
    // Both variables o and p share a single type and a single initialiser inside DIM_VARS.
    assertEquals("DIM LOCAL COMMA LOCAL ASCLASS EQ EXPRESSION", dimVars.getParent().getName() + " " + names(dimVars));
  }

  @Test
  public void routineAndSamples() throws Exception {
    // Labels, the procedure block and the #define all sit under one ROUTINE node, followed only by
    // EOF at the top level.
    assertEquals("ROUTINE EOF", names(ObjectScriptParser.create().parse("ROUTINE R\nR ; x\n    quit\n"
        + "Add(a, b) public {\n    quit a + b\n}\n#define X 1\n")));
    // Resolved against the working directory; the stream is closed by try-with-resources, and a
    // parse exception from any file fails the test.
    try (Stream<Path> files = Files.walk(Paths.get("examples/src"))) {
      files.filter(Files::isRegularFile).forEach(f -> ObjectScriptParser.create().parse(f.toFile()));
    }
  }

  @Test
  public void commandArgumentsFromIntegration() {
    AstNode tryCatch = ObjectScriptParser.create().parse("ROUTINE R\n try {\n  write ##class(X).Y(a...), !, "
        + "$text(L+2^R), (a).B\n  do L+2^R\n  quit:c $e(x, 2, *-1)\n } catch e {\n }\n")
        .getFirstDescendant(CommandsGrammar.TRY_CATCH);
    // Child 1 of TRY_CATCH is the try block; the tree shows a... as ELLIPSIS, ! as FORMAT, L+2^R
    // as label, offset and routine, and *-1 as END MINUS NUMBER.
    assertEquals("BLOCK(LBRACE STATEMENTS(GENERIC_COMMAND(WRITE EXPRESSION(CLASS(CLASS LPAREN CLASS RPAREN DOT METHOD "
        + "METHOD_CALL_ARGUMENTS(LPAREN METHOD_CALL_ARGUMENT(EXPRESSION(LOCAL_SINGLE(LOCAL)) ELLIPSIS) RPAREN))) "
        + "COMMA FORMAT COMMA EXPRESSION(FN_OTHER(TEXT LPAREN LABEL PLUS NUMBER CARET ROUTINE RPAREN)) COMMA "
        + "EXPRESSION(LPAREN EXPRESSION(LOCAL_SINGLE(LOCAL)) RPAREN DOT PROPERTY)) "
        + "GENERIC_COMMAND(DO ROUTINE_CALL(LABEL PLUS NUMBER CARET ROUTINE)) GENERIC_COMMAND(QUIT POSTCONDITION(COLON "
        + "EXPRESSION(LOCAL_SINGLE(LOCAL))) EXPRESSION(FN_EXTRACT(EXTRACT LPAREN EXPRESSION(LOCAL_SINGLE(LOCAL)) "
        + "COMMA EXPRESSION(NUMBER) COMMA EXPRESSION(END MINUS NUMBER) RPAREN)))) RBRACE)",
        tree(tryCatch.getChildren().get(1)));
  }

  /**
   * A leaf prints only its name, while an inner node adds its children in parentheses, for example
   * LOCAL_SINGLE(LOCAL).
   */
  private static String tree(AstNode node) {
    return node.getName() + (node.hasChildren() ? node.getChildren().stream().map(ObjectScriptParserTest::tree)
        .collect(Collectors.joining(" ", "(", ")")) : "");
  }

  /**
   * An index past the number of matches throws IndexOutOfBoundsException, which fails the calling
   * test.
   */
  private static String children(AstNodeType type, int index) {
    return names(FILE.getDescendants(type).get(index));
  }

  /**
   * Only direct children are listed, so a leaf gives an empty string.
   */
  private static String names(AstNode node) {
    return node.getChildren().stream().map(AstNode::getName).collect(Collectors.joining(" "));
  }
}
