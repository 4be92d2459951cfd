package com.github.fge.grappa.run;

import com.github.fge.grappa.run.context.Context;

/**
 * Told of a parsing run's events; every method does nothing unless overridden
 */
public abstract class ParseEventListener<V>
{
    public void beforeParse(final Context<V> context)
    {
    }

    public void beforeMatch(final Context<V> context)
    {
    }

    public void matchSuccess(final Context<V> context)
    {
    }

    /**
     * The context's current index is back at its start index
     */
    public void matchFailure(final Context<V> context)
    {
    }

    public void afterParse(final ParsingResult<V> result)
    {
    }
}
