package com.github.fge.grappa.run;

import com.github.fge.grappa.buffers.InputBuffer;
import com.github.fge.grappa.internal.NonFinalForTesting;
import com.github.fge.grappa.run.context.Context;
import com.github.fge.grappa.stack.ValueStack;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * The result of a parsing run
 * <p>
 * <p>It tells whether the input has successfully matched the given grammar,
 * and gives access to the value stack and the input buffer.</p>
 */
@NonFinalForTesting
public class ParsingResult<V>
{
    private final boolean matched;
    private final ValueStack<V> valueStack;
    private final InputBuffer inputBuffer;
    private final int contextIndex;

    public ParsingResult(final boolean matched,
        @Nonnull final ValueStack<V> valueStack, @Nonnull final Context<V> context)
    {
        // Checked up front because the context is only read here, never stored in this result.
        Objects.requireNonNull(context);
        this.matched = matched;
        this.valueStack = Objects.requireNonNull(valueStack);
        // Taken from the context when the result is built, so later changes to the context are not
        // seen.
        inputBuffer = context.getInputBuffer();
        contextIndex = context.getCurrentIndex();
    }

    /**
     * Return true if the input has matched
     *
     * @return true if the input has matched
     */
    public boolean isSuccess()
    {
        return matched;
    }

    @Nonnull
    public V getTopStackValue()
    {
        // Uses peek, so the top value stays on the stack.
        return valueStack.peek();
    }

    @Nonnull
    public ValueStack<V> getValueStack()
    {
        return valueStack;
    }

    @Nonnull
    public InputBuffer getInputBuffer()
    {
        return inputBuffer;
    }
}
