/*
 * Reports local variables in a method that are declared or assigned but never read. `visitNode`
 * walks every local-variable token in the method and uses `getDeclaringNode` to classify each
 * occurrence as a declaration or a use. It then removes from the declared names every use, every
 * method argument and every static-variable usage. One violation is raised per remaining name,
 * placed at its first declaring node. Names starting with `%` are ignored completely.
 */
package org.sonar.objectscript.checks;

import com.google.common.annotations.VisibleForTesting;
import com.sonar.sslr.api.AstNode;
import com.sonar.sslr.api.AstNodeType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.sonar.check.Rule;
import org.sonar.plugins.objectscript.api.ast.AstUtil;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.CosFunctionsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.CommandsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.SetLhsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.preprocessor.PreprocessorGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.references.Variables;
import org.sonar.plugins.objectscript.api.check.ObjectScriptMethodCheck;
import org.sonar.plugins.objectscript.api.sourcecode.MethodArgument;
import org.sonar.plugins.objectscript.api.sourcecode.ObjectScriptMethod;
import org.sonar.squidbridge.annotations.SqaleConstantRemediation;

@Rule(key = UnusedVariablesCheck.KEY, name = UnusedVariablesCheck.NAME,
    description = "A local variable is declared or set in a method but never used.")
@SqaleConstantRemediation("15min")
@ParametersAreNonnullByDefault
public final class UnusedVariablesCheck extends ObjectScriptMethodCheck {

  private static final AstNodeType[] SET_LHS_FUNCTIONS = new AstNodeType[] {
      CosFunctionsGrammar.FN_EXTRACT,
      CosFunctionsGrammar.FN_PROPERTY,
      CosFunctionsGrammar.FN_LIST,
      CosFunctionsGrammar.FN_PIECE
    };
  static final String NAME = "Local variable declared but not used";
  @VisibleForTesting static final String KEY = "OS0013";
  @VisibleForTesting
  static final String MESSAGE = "Variable %s is declared but never used";

  @Override
  public void visitNode(AstNode astNode) {
    final ObjectScriptMethod method = getMethod();
    // Arguments are collected so that a parameter which is only assigned inside the method is not
    // reported as unused.
    final Set<String> methodArgs = method.getArguments().stream().map(MethodArgument::getName).collect(Collectors.toSet());
    final Set<String> usedVars = new HashSet<>();
    final Map<String, AstNode> declaredVars  = new HashMap<>();
    final List<AstNode> allLocals = astNode.getDescendants(Variables.LOCAL);
    for (final AstNode local : allLocals) {
      final String varname = local.getTokenValue();
      // A `%`-prefixed name is skipped before classification, so it counts neither as declared nor
      // as used.
      if (varname.startsWith("%")) {
        continue;
      }
      final AstNode node = getDeclaringNode(local);
      if (node == null) {
        usedVars.add(varname);
      } else {
        // `putIfAbsent` keeps the first declaring node, so a variable declared by NEW and later
        // set is reported at the NEW.
        declaredVars.putIfAbsent(varname, node);
      }
    }
    // `keySet()` is a live view of `declaredVars`, so the `removeAll` calls below delete map
    // entries. The loop that follows therefore sees only unused names.
    final Set<String> set = declaredVars.keySet();
    set.removeAll(methodArgs);
    set.removeAll(usedVars);
    set.removeAll(AstUtil.getStaticVarUsages(astNode));
    for (final Map.Entry<String, AstNode> entry : declaredVars.entrySet()) {
      final String message = String.format(MESSAGE, entry.getKey());
      getContext().createLineViolation(this, message, entry.getValue());
    }
  }

  /**
   * Returns the node declaring the variable (a NEW command, a #dim or a plain
   * SET target), or null if the variable occurrence counts as a usage.
   */
  @Nullable
  private static AstNode getDeclaringNode(final AstNode localVarNode) {
    // Inside a NEW command or `#dim`, every occurrence is a declaration, whatever else surrounds
    // it.
    AstNode ret = localVarNode.getFirstAncestor(PreprocessorGrammar.DIM_VARS, CommandsGrammar.NEW_COMMAND);
    if (ret != null) {
      return ret;
    }
    ret = localVarNode.getFirstAncestor(SetLhsGrammar.SET_LHS_ARG);
    // An occurrence outside NEW, `#dim` and any SET target is a read, and null marks it as a
    // usage.
    if (ret == null) {
      return ret;
    }
    // A target such as `set $piece(x,",",2)=v` modifies part of an existing value, so `x` counts
    // as used.
    if (localVarNode.hasAncestor(SET_LHS_FUNCTIONS)) {
      return null;
    }
    // Only a single-token target such as `set x=1` declares. A subscripted or otherwise longer
    // target such as `set x(i)=1` has more than one token and counts as a use.
    return (ret.getTokens().size() > 1) ? null : ret;
  }
  
}
