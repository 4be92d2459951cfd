package com.github.fge.grappa.run.context;

/**
 * A context aware component
 */
@FunctionalInterface
public interface ContextAware<V>
{
    /**
     * Hands the component the context it should work with.
     */
    void setContext(Context<V> context);
}
