/*
 * Base of the statement model: keeps the AST node a statement came from, for subclasses, which
 * report its exit types, whether it always exits, and its nested blocks.
 */
package org.sonar.objectscript.api.statement;

import com.sonar.sslr.api.AstNode;

import java.util.List;
import java.util.Set;

import org.sonar.objectscript.api.CodeBlock;
import org.sonar.objectscript.api.ExitType;

/** A statement of the model, on its AST node. */
public abstract class AbstractStatement {
  protected final AstNode node;

  protected AbstractStatement(AstNode node) {
    this.node = node;
  }

  public abstract Set<ExitType> getExitTypes();

  public abstract boolean alwaysExits();

  public abstract List<CodeBlock> getSubBlocks();
}
