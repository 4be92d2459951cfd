/*
 * Reads declared types out of a method's syntax tree: the DIM and SET argument nodes, the method's
 * arguments, the class named by the As clause of an argument or DIM_VARS node, and the class built
 * by a ##class(X).%New(...) expression. Every member is static and holds no state.
 */
package org.sonar.objectscript.checks.utils;

import com.sonar.sslr.api.AstNode;

import java.util.List;

import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.AsClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.CommandsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.preprocessor.PreprocessorGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.sourcecode.MethodArgument;
import org.sonar.plugins.objectscript.api.sourcecode.ObjectScriptMethod;

/** Types as written in a method's declarations. */
public final class TypeUtils {
  /**
   * Returned instead of null when a declaration has no As clause, so callers can compare strings
   * without a null check.
   */
  public static final String NO_TYPE = "NO_TYPE";

  private TypeUtils() {
  }

  /** The DIM_VARS and SET_COMMAND_ARGUMENT nodes of the method, in source order. */
  public static List<AstNode> getLocalVariables(AstNode method) {
    return method.getDescendants(PreprocessorGrammar.DIM_VARS, CommandsGrammar.SET_COMMAND_ARGUMENT);
  }

  public static List<MethodArgument> getMethodArguments(AstNode method) {
    return ObjectScriptMethod.argumentsOf(method);
  }

  /** The type of an ARGUMENT or DIM_VARS node's As clause, as written, or NO_TYPE. */
  public static String getMethodArgumentType(AstNode argument) {
    // Children are scanned in source order, and in both ARGUMENT and DIM_VARS an As clause comes
    // before '= EXPRESSION'. Meeting the default-value EXPRESSION first therefore means there is
    // no type, and the scan stops there instead of searching inside the default.
    for (AstNode child : argument.getChildren()) {
      // For 'As list Of Foo', the first CLASS descendant is Foo, because the CLASS token comes
      // before any type parameters.
      AstNode type = child.is(AsClassGrammar.ASCLASS) ? child.getFirstDescendant(References.CLASS) : null;
      if (type != null || child.is(ExpressionGrammar.EXPRESSION)) {
        return type == null ? NO_TYPE : type.getTokenValue();
      }
    }
    return NO_TYPE;
  }

  public static String getVariableDimType(AstNode dimVars) {
    return getMethodArgumentType(dimVars);
  }

  /** X when the expression is ##class(X).%New(...), else null. */
  public static String geVariableNewType(AstNode expression) {
    AstNode ref = expression.getFirstChild();
    AstNode method = ref == null || !ref.is(HashReferenceGrammar.CLASS) ? null : ref.getFirstChild(References.METHOD);
    // The %New name is compared case-insensitively, and its argument list must be the reference's
    // last child. For ##class(Foo).%New(1) this gives Foo. For ##class(Foo).%New(1).Bar, or for a
    // bare %New with no parentheses, it gives null.
    return method != null && method.getTokenValue().equalsIgnoreCase("%New") && method.getNextSibling() == ref
      .getLastChild() ? ref.getFirstChild(References.CLASS).getTokenValue() : null;
  }
}
