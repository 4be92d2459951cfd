package org.sonar.objectscript.checks.utils;

import com.sonar.sslr.api.AstNode;

import java.util.List;

import javax.annotation.CheckForNull;

import org.sonar.plugins.objectscript.api.ast.grammars.ExpressionGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.AsClassGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.ref.HashReferenceGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.objectscript.statements.commands.CommandsGrammar;
import org.sonar.plugins.objectscript.api.ast.grammars.preprocessor.PreprocessorGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.operators.Symbols;
import org.sonar.plugins.objectscript.api.ast.tokens.references.References;
import org.sonar.plugins.objectscript.api.sourcecode.MethodArgument;
import org.sonar.plugins.objectscript.api.sourcecode.ObjectScriptMethod;

/** Declared types of a method's arguments and local variables, as written. */
public final class TypeUtils {
    public static final String NO_TYPE = "NO_TYPE";

    private TypeUtils() {
    }

    /** The #dim and SET argument nodes of a method, in source order. */
    public static List<AstNode> getLocalVariables(final AstNode method) {
        return method.getDescendants(PreprocessorGrammar.DIM_VARS, CommandsGrammar.SET_COMMAND_ARGUMENT);
    }

    public static List<MethodArgument> getMethodArguments(final AstNode method) {
        return ObjectScriptMethod.argumentsOf(method);
    }

    /** The type of a formal argument (ARGUMENT node), or NO_TYPE. */
    public static String getMethodArgumentType(final AstNode argument) {
        return typeBefore(argument);
    }

    /** The type of the variables of a #dim (DIM_VARS node), or NO_TYPE. */
    public static String getVariableDimType(final AstNode dimVars) {
        return typeBefore(dimVars);
    }

    /** X when the expression is ##class(X).%New(...), else null. */
    @CheckForNull
    public static String geVariableNewType(final AstNode expression) {
        final AstNode ref = expression.getFirstChild();
        if (ref == null || !ref.is(HashReferenceGrammar.CLASS) || ref.getChildren(Symbols.DOT).size() != 1) {
            return null;
        }
        final AstNode method = ref.getFirstChild(References.METHOD);
        final AstNode cls = ref.getFirstChild(References.CLASS);
        return method != null && cls != null && "%New".equalsIgnoreCase(method.getTokenValue())
            ? cls.getTokenValue() : null;
    }

    private static String typeBefore(final AstNode node) {
        for (final AstNode child : node.getChildren()) {
            if (child.is(ExpressionGrammar.EXPRESSION)) {
                break;
            }
            if (child.is(AsClassGrammar.ASCLASS)) {
                final AstNode type = child.getFirstDescendant(References.CLASS);
                return type == null ? NO_TYPE : type.getTokenValue();
            }
        }
        return NO_TYPE;
    }
}
