package com.github.fge.grappa.transform.runtime;

/**
 * Base of the classes grouping the code of an action or a variable initializer
 */
public abstract class BaseGroupClass
{
    private final String name;

    protected BaseGroupClass(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
