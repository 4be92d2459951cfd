package org.sonar.objectscript.api.statement;

import com.sonar.sslr.api.AstNode;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.sonar.objectscript.api.CodeBlock;
import org.sonar.objectscript.api.ExitType;

/** A statement of the model, built on its AST node. */
public abstract class AbstractStatement {
    private final AstNode node;

    protected AbstractStatement(final AstNode node) {
        this.node = node;
    }

    public final AstNode getNode() {
        return node;
    }

    @Nonnull
    public abstract Set<ExitType> getExitTypes();

    public abstract boolean alwaysExits();

    @Nonnull
    public abstract List<CodeBlock> getSubBlocks();
}
