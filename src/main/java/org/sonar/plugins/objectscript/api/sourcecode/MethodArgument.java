package org.sonar.plugins.objectscript.api.sourcecode;

import com.sonar.sslr.api.AstNode;

import org.sonar.plugins.objectscript.api.ast.tokens.classcode.ClassKeywords;

/** A formal argument of a method: [ByRef|Output] name [As Type] [= default]. */
public final class MethodArgument {
  private final AstNode node;
  private final boolean byRef;
  private final String name;

  public MethodArgument(AstNode argument) {
    this.node = argument;
    AstNode first = argument.getFirstChild();
    this.byRef = first.is(ClassKeywords.BYREF, ClassKeywords.OUTPUT);
    this.name = (byRef ? first.getNextSibling() : first).getTokenValue();
  }

  public String getName() {
    return name;
  }

  /** True for ByRef and Output arguments. */
  public boolean isByRef() {
    return byRef;
  }

  public AstNode getNode() {
    return node;
  }
}
