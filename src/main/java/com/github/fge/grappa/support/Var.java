package com.github.fge.grappa.support;

import com.github.fge.grappa.misc.Reference;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation for an action/parser variable.
 * <p>
 * <p>A given variable has a supplier which provides values. The value is set
 * from the supplier upon entering a parser frame, and restored back to its
 * previous value upon exiting the parser frame.</p>
 *
 * @param <T> type of the variable, i.e. the type which the supplier supplies
 */
public class Var<T>
    extends Reference<T>
{
    private final Supplier<T> supplier;
    private final Deque<T> stack = new ArrayDeque<>();

    /**
     * Number of frames currently entered; zero when none is active.
     */
    private int level;

    private String name;

    /**
     * Simple constructor
     */
    public Var()
    {
        this((T) null);
    }

    /**
     * Constructor with a default value
     *
     * @param value the default value
     */
    public Var(@Nullable final T value)
    {
        super(value);
        // Every frame starts from this same value.
        supplier = () -> value;
    }

    /**
     * Constructor with a supplier
     *
     * @param supplier the supplier
     */
    public Var(@Nonnull final Supplier<T> supplier)
    {
        // With this constructor, the value is first set when a frame is entered.
        this.supplier = Objects.requireNonNull(supplier);
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final int getLevel()
    {
        return level;
    }

    /**
     * Enter a parser frame
     *
     * @return the result of setting the supplied value
     */
    public final boolean enterFrame()
    {
        // The outermost frame has no outer value to keep. Nested frames save the current value for
        // exitFrame to restore, so entering twice leaves one saved value.
        if (level++ > 0)
            stack.add(get());
        return set(supplier.get());
    }

    /**
     * Exit a parser frame
     *
     * @return always true
     */
    public final boolean exitFrame()
    {
        // Leaving the outermost frame restores nothing, so the last value it held stays in place.
        if (--level > 0)
            set(stack.removeLast());
        return true;
    }

    @Override
    public final String toString()
    {
        return Optional.ofNullable(name).orElse(super.toString());
    }
}
