package com.github.fge.grappa.rules;

import com.github.fge.grappa.run.context.Context;

/**
 * An action is a part of a compiled rule's match sequence that runs user code,
 * always returning a boolean, just like a normal atomic rule would
 */
@FunctionalInterface
public interface Action<V>
{
    /**
     * The returned boolean is the match outcome, as for any atomic rule.
     */
    boolean run(Context<V> context);
}
