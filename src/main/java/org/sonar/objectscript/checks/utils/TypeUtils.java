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

  public static String getMethodArgumentType(AstNode argument) {
    return declaredType(argument);
  }

  public static String getVariableDimType(AstNode dimVars) {
    return declaredType(dimVars);
  }

  /** X when the expression is ##class(X).%New(...), else null. */
  public static String geVariableNewType(AstNode expression) {
    AstNode ref = expression.getFirstChild();
    AstNode method = ref == null || !ref.is(HashReferenceGrammar.CLASS) ? null : ref.getFirstChild(References.METHOD);
    return method != null && method.getTokenValue().equalsIgnoreCase("%New") && method.getNextSibling() == ref
      .getLastChild() ? ref.getFirstChild(References.CLASS).getTokenValue() : null;
  }

  /** The type of the As clause before any = expression, or NO_TYPE. */
  private static String declaredType(AstNode node) {
    for (AstNode child : node.getChildren()) {
      if (child.is(ExpressionGrammar.EXPRESSION)) {
        break;
      }
      AstNode type = child.is(AsClassGrammar.ASCLASS) ? child.getFirstDescendant(References.CLASS) : null;
      if (type != null) {
        return type.getTokenValue();
      }
    }
    return NO_TYPE;
  }
}
