package com.github.fge.grappa.stack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;

/**
 * The stack of values that actions push and pop during a parsing run
 */
public class ValueStack<V>
{
    private final Deque<V> values = new ArrayDeque<>();

    public void push(final V value)
    {
        values.push(value);
    }

    public V pop()
    {
        return values.pop();
    }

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

    public boolean isEmpty()
    {
        return values.isEmpty();
    }

    public int size()
    {
        return values.size();
    }
}
