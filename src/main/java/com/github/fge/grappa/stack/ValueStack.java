package com.github.fge.grappa.stack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;

/**
 * The stack of values of a parsing run
 */
public class ValueStack<V>
{
    private final Deque<V> values = new ArrayDeque<>();

    /**
     * @throws NoSuchElementException when the stack is empty
     */
    public V peek()
    {
        final V value = values.peek();
        if (value == null)
            throw new NoSuchElementException("empty value stack");
        return value;
    }
}
