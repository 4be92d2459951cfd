/*
 * Turns a METHOD or CLASSMETHOD AST node into a source code unit keyed under its parent, and reads
 * its formal arguments once, at construction.
 */
package org.sonar.plugins.objectscript.api.sourcecode;

import com.sonar.sslr.api.AstNode;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.sonar.plugins.objectscript.api.ast.grammars.cacheclass.elements.MethodGrammar;
import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassElements;
import org.sonar.squidbridge.api.SourceCode;

/** A METHOD or CLASSMETHOD of a class, as a squid source code unit. */
public final class ObjectScriptMethod extends SourceCode {
  private final List<MethodArgument> arguments;

  public ObjectScriptMethod(SourceCode parent, AstNode method) {
    // The key joins the parent's key and the method name with '#', e.g. parent key K and method
    // Run give K#Run.
    super(parent.getKey() + '#' + nameOf(method), nameOf(method));
    setStartAtLine(method.getTokenLine());
    arguments = argumentsOf(method);
  }

  public List<MethodArgument> getArguments() {
    return arguments;
  }

  public static String nameOf(AstNode method) {
    return method.getFirstDescendant(ClassElements.METHOD, ClassElements.CLASSMETHOD).getTokenValue();
  }

  /** The formal arguments of a METHOD or CLASSMETHOD node, in order. */
  public static List<MethodArgument> argumentsOf(AstNode method) {
    // Looks only at direct children: a node without a declaration or without ARGUMENTS yields an
    // empty list, otherwise one MethodArgument per ARGUMENT, in order.
    AstNode decl = method.getFirstChild(MethodGrammar.METHOD_DECLARATION,
      MethodGrammar.CLASSMETHOD_DECLARATION);
    AstNode args = decl == null ? null : decl.getFirstChild(MethodGrammar.ARGUMENTS);
    return args == null ? Collections.emptyList()
      : args.getChildren(MethodGrammar.ARGUMENT).stream().map(MethodArgument::new).collect(Collectors.toList());
  }
}
