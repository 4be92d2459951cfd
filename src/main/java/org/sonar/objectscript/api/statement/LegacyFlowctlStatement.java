/*
 * Statement node holding its exit types, whether it always exits and exactly one code block, which
 * getSubBlocks returns as a one-element list. Exit types are copied into an immutable set, while
 * the block is kept as given.
 */
package org.sonar.objectscript.api.statement;

import com.google.common.collect.ImmutableSet;
import com.sonar.sslr.api.AstNode;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.sonar.objectscript.api.CodeBlock;
import org.sonar.objectscript.api.ExitType;

final class LegacyFlowctlStatement
    extends AbstractStatement
{
    private final Set<ExitType> exitTypes;
    private final boolean alwaysExits;
    private final CodeBlock block;

    LegacyFlowctlStatement(
        final AstNode node, final Set<ExitType> exitTypes,
        final boolean alwaysExits, final CodeBlock block)
    {
        super(node);
        this.exitTypes = ImmutableSet.copyOf(exitTypes);
        this.alwaysExits = alwaysExits;
        this.block = block;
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
        // Builds a new immutable single-element list on each call rather than storing one.
        return Collections.singletonList(block);
    }
}
