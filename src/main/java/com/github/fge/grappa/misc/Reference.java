package com.github.fge.grappa.misc;

/**
 * A mutable holder of a single value
 *
 * @param <T> type of the value
 */
public class Reference<T>
{
    private T value;

    public Reference()
    {
    }

    public Reference(final T value)
    {
        this.value = value;
    }

    public T get()
    {
        return value;
    }

    /**
     * Set the value
     *
     * @return always true, so that it can be used in an action
     */
    public boolean set(final T value)
    {
        this.value = value;
        return true;
    }
}
