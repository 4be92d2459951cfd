/*
 * Statement node holding the exit types it may take, whether it always exits, and its nested code
 * blocks, with all three returned unchanged by the getters.
 */
package org.sonar.objectscript.api.statement;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.sonar.sslr.api.AstNode;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.sonar.objectscript.api.CodeBlock;
import org.sonar.objectscript.api.ExitType;

final class FlowctlStatement
    extends AbstractStatement
{
    private final Set<ExitType> exitTypes;
    private final boolean alwaysExits;
    private final List<CodeBlock> subBlocks;

    FlowctlStatement(
        final AstNode node, final Set<ExitType> exitTypes,
        final boolean alwaysExits, final List<CodeBlock> subBlocks)
    {
        super(node);
        // Both collections are copied into Guava immutable ones, so later changes to the caller's
        // set or list do not show here, and a null element throws NullPointerException.
        this.exitTypes = ImmutableSet.copyOf(exitTypes);
        this.alwaysExits = alwaysExits;
        this.subBlocks = ImmutableList.copyOf(subBlocks);
    }

    @Override
    @Nonnull
    public Set<ExitType> getExitTypes()
    {
        return exitTypes;
    }

    @Override
    public boolean alwaysExits()
    {
        return alwaysExits;
    }

    @Override
    @Nonnull
    public List<CodeBlock> getSubBlocks()
    {
        return subBlocks;
    }
}
